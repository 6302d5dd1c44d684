/*
 * Gives every app test a fresh StubServer, with the app's API addresses pointed at it, and resets
 * the static app state a test could leave behind. The counter listener adds a request to pending
 * when the shared queue queues it and removes it when the queue finishes it. waitForAnswers, which
 * loops waitFor until pending is empty, therefore returns only after every answer has been handled
 * on the main looper. startServer must run before the app starts. stopServer removes the listener
 * and clears pending so nothing carries into the next test. tab, row and pullToRefresh drive the
 * screen as a user's taps and swipes would.
 */
package com.pritevia.fmradiotuner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.fragments.FragmentTabLayout;
import com.pritevia.fmradiotuner.services.RadioPlayerService;
import com.pritevia.fmradiotuner.utils.Constant;
import com.pritevia.fmradiotuner.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * The app against the stand-in server, as its users run it: Robolectric is the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class RunningApp {

    /**
     * A new instance for each test, on a free port.
     */
    protected StubServer server;

    /** Requests queued and not yet finished, that is answered and handed to the app. */
    private static final Set<Request<?>> pending = ConcurrentHashMap.newKeySet();
    /**
     * Volley reports both events for each request whether it succeeds or fails, so a queued
     * request leaves the set once it finishes; the set is concurrent because the events can come
     * from different threads.
     */
    private static final RequestQueue.RequestEventListener counter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            pending.add(request);
        } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
            pending.remove(request);
        }
    };

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base holds the port actually taken.
        server = new StubServer(0);
        Constant.radio_api = server.base;
        Constant.geocode_api = server.base;
        // These static values can survive from one test to the next, so each test starts with an
        // empty item_radio and nothing playing.
        Constant.item_radio.clear();
        RadioPlayerService.playing = null;
        // Added before the app starts, so the first loads are counted too.
        Tools.requestQueue(RuntimeEnvironment.getApplication()).addRequestEventListener(counter);
    }

    @After
    public void stopServer() {
        Tools.requestQueue(RuntimeEnvironment.getApplication()).removeRequestEventListener(counter);
        pending.clear();
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the answers from the server arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds in nanoseconds; a condition still false after that fails the test as "timed
        // out".
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            try {
                // The pause gives the network threads and StubServer time to answer, and the idle
                // below then runs what they have posted to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until every request made so far has been answered and its answer handled. */
    protected static void waitForAnswers() {
        waitFor(pending::isEmpty);
    }

    /** A pull on the list, as the user's swipe gives it, and the refresh that follows. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // The refresh listener is private and SwipeRefreshLayout offers no public call that fires
        // it, so reflection reads mListener and calls it as a finished swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Advancing the main looper by two seconds also runs anything the refresh posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The tab page of that type, after selecting it as a tap on its tab does. */
    protected static <T extends Fragment> T tab(MainActivity activity, int position, Class<T> type) {
        FragmentTabLayout.viewPager.setCurrentItem(position);
        // Idling after the selection lets the pager create the page's fragment before the child
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentTabLayout tabs = (FragmentTabLayout) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // A page the pager has not created fails the test here.
        throw new AssertionError(type + " not found");
    }

    /** The row at position, laid out as the screen shows it. */
    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The row may exist only after a later layout pass, which the looper runs inside waitFor
        // provide.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }
}
