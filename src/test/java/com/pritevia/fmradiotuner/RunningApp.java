package com.pritevia.fmradiotuner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.fragments.FragmentTabLayout;
import com.pritevia.fmradiotuner.services.RadioPlayerService;
import com.pritevia.fmradiotuner.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * The app against the stand-in server, as its users run it: Robolectric is the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class RunningApp {

    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        server = new StubServer(0);
        Constant.radio_api = server.base;
        Constant.geocode_api = server.base;
        Constant.item_radio.clear();
        RadioPlayerService.playing = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the answers from the server arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The tab page of that type, after selecting it as a tap on its tab does. */
    protected static <T extends Fragment> T tab(MainActivity activity, int position, Class<T> type) {
        FragmentTabLayout.viewPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentTabLayout tabs = (FragmentTabLayout) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not found");
    }

    /** The row at position, laid out as the screen shows it. */
    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }
}
