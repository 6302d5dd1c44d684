/*
 * Checks, by running the app on Robolectric against StubServer, how each station list fills,
 * pages, refreshes and filters. Every test starts MainActivity with startApp and picks a ViewPager
 * page with tab. It then waits on the main looper with waitFor or waitForAnswers until the
 * server's answers have been handled, and only then asserts on the fragments' lists and layouts.
 * The expected counts and names come from the station data StubServer serves, so changing that
 * data changes these numbers. RunningApp resets Constant.radio_api before each test, and the one
 * test that changes the static FragmentRadio.noOfrecords puts it back itself.
 */
package com.pritevia.fmradiotuner;

import static com.pritevia.fmradiotuner.PlayerTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;


import com.android.volley.NetworkDispatcher;
import com.pritevia.fmradiotuner.activities.DrawerActivity;
import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.fragments.FragmentLocal;
import com.pritevia.fmradiotuner.fragments.FragmentRadio;
import com.pritevia.fmradiotuner.fragments.FragmentSearch;
import com.pritevia.fmradiotuner.fragments.FragmentTabLayout;
import com.pritevia.fmradiotuner.fragments.FragmentTopRadio;
import com.pritevia.fmradiotuner.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

public class ListsTest extends RunningApp {

    @Test
    public void topRadiosListsTheBestVotedFirst() {
        MainActivity activity = startApp();
        FragmentTopRadio top = tab(activity, 1, FragmentTopRadio.class);
        // Page 1 of the pager is FragmentTopRadio. The server sorts stations by votes from highest
        // down, so the first three rows are the three best-voted stations.
        waitFor(() -> top.radioItems.size() == 13);
        assertEquals(List.of("Berlin Beats", "London Talk", "Minsk FM"), names(top.radioItems.subList(0, 3)));

        // A double tap on retry sends two loads; the list still shows each station once.
        top.emptyRetryButton.performClick();
        top.emptyRetryButton.performClick();
        // Both retries are answered before the count is checked; had the second answer been
        // appended to the first, the list would hold 13 + 13 = 26 rows.
        waitForAnswers();
        assertEquals(13, top.radioItems.size());
        // All loads share one queue and its four network threads.
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void theAllTabAddsTheNextPageOnAScroll() throws Exception {
        // A page size of 10 splits the 13 stations into a first page of 10 and a second page of 3;
        // the field is static, so the finally restores 100 for the tests that follow.
        FragmentRadio.noOfrecords = 10;
        try {
            MainActivity activity = startApp();
            FragmentRadio all = tab(activity, 4, FragmentRadio.class);
            waitFor(() -> all.radioList.size() == 10);
            // The scroll goes through the fragment's scroll handling, which asks for the next
            // page.
            all.recyclerView.smoothScrollBy(0, 200);
            waitFor(() -> all.radioList.size() > 10);
            // Waiting for all answers after the first growth also catches any extra page request,
            // so a count of 13 shows the second page was added once and nothing more.
            waitForAnswers();
            assertEquals(13, all.radioList.size());
            assertEquals(List.of("Manchester Indie", "Cardiff Folk", "Glasgow Jazz FM"), names(all.radioList.subList(10, 13)));

            // A pull starts the list again from the first page.
            pullToRefresh(all.swipeRefreshLayout);
            waitForAnswers();
            assertEquals(10, all.radioList.size());
            // After the pull the list holds only the first page again, starting with the first
            // station the server lists.
            assertEquals("Minsk FM", all.radioList.get(0).getRadio_name());
        } finally {
            FragmentRadio.noOfrecords = 100;
        }
    }

    @Test
    public void aPullAfterAFailedFirstLoadLoadsTheStations() throws Exception {
        // StubServer serves no path under /down and answers every such request with 404, so all
        // three tabs' first loads fail; the address must be set before startApp, before any tab
        // loads.
        Constant.radio_api = server.base + "/down";
        MainActivity activity = startApp();
        FragmentLocal local = tab(activity, 0, FragmentLocal.class);
        FragmentTopRadio top = tab(activity, 1, FragmentTopRadio.class);
        FragmentRadio all = tab(activity, 4, FragmentRadio.class);
        waitForAnswers();
        // Zero rows across the three tabs confirms that each failed load left its list empty.
        assertEquals(0, local.radioList.size() + top.radioItems.size() + all.radioList.size());

        // Restoring the address before the pulls means only the loads the pulls start can succeed.
        Constant.radio_api = server.base;
        pullToRefresh(local.swipeRefreshLayout);
        pullToRefresh(top.swipeRefreshLayout);
        pullToRefresh(all.swipeRefreshLayout);
        waitForAnswers();
        // Local shows 5 stations and the top and All tabs 13 each, the same counts the other tests
        // see after a normal start.
        assertEquals(List.of(5, 13, 13), List.of(local.radioList.size(), top.radioItems.size(), all.radioList.size()));
    }

    @Test
    public void theCountryFilterNarrowsThePickerAndAPickLoadsThatCountry() {
        MainActivity activity = startApp();
        FragmentLocal local = tab(activity, 0, FragmentLocal.class);
        // Both the station list and the picker's three country names must have arrived before the
        // picker is opened.
        waitFor(() -> local.radioList.size() == 5 && local.countryNames.size() == 3);
        local.selectCountryButton.performClick();
        ListView countries = local.getView().findViewById(R.id.local_listview);
        // Typing "ger" leaves only "Germany", so the filter matches despite the capital G.
        local.getView().<EditText>findViewById(R.id.text).setText("ger");
        waitFor(() -> countries.getAdapter().getCount() == 1);
        assertEquals("Germany", countries.getAdapter().getItem(0));

        // Picking the country loads that country's four stations and writes its name on the
        // button.
        countries.performItemClick(null, 0, 0);
        waitFor(() -> local.radioList.size() == 4);
        assertEquals("Germany", local.selectCountryButton.getText().toString());
        assertEquals("Berlin Beats", local.radioList.get(0).getRadio_name());
    }

    @Test
    public void theOverflowMenuSharesTheStation() {
        MainActivity activity = startApp();
        FragmentLocal local = tab(activity, 0, FragmentLocal.class);
        waitFor(() -> local.radioList.size() == 5);
        // Row 2 of the local list is "Belarus Classic"; its overflow button opens a PopupMenu,
        // whose item listener is called through the shadow, because Robolectric draws no menu to
        // tap.
        row(local.recyclerView, 2).itemView.findViewById(R.id.radio_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_context_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text begins with the station name followed by a blank line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Belarus Classic\n\n"));
    }

    @Test
    public void theSearchScreenListsMatchesForATypedName() {
        MainActivity activity = startApp();
        FragmentLocal local = tab(activity, 0, FragmentLocal.class);
        local.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        // The search screen arrives through a fragment transaction, so the test waits until the
        // fragment manager finds it by its "Search" tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Search") != null);
        FragmentSearch search = (FragmentSearch) activity.getSupportFragmentManager().findFragmentByTag("Search");
        // StubServer lowercases both the typed name and the station names, so "JAZZ" finds the
        // three stations whose names contain "jazz".
        search.searchText.setText("JAZZ");
        waitFor(() -> search.radioList.size() == 3);
        assertEquals(List.of("Brest Jazz", "Hamburg Jazz", "Glasgow Jazz FM"), names(search.radioList));
    }

    @Test
    public void theToolbarSearchListsMatchesAndABlankFieldBringsTheTabsBack() {
        MainActivity activity = startApp();
        FragmentTabLayout tabs = (FragmentTabLayout) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Wait for the start's own blank search (its first 10 stations), so that its answer
        // cannot arrive after the typed search's and replace its rows.
        waitFor(() -> tabs.radioList.size() == 10);
        tabs.searchEditText.setText("fm");
        // The pager hides and the clear icon shows as soon as the text changes, before any answer
        // has arrived.
        assertEquals(View.GONE, FragmentTabLayout.viewPager.getVisibility());
        assertEquals(View.VISIBLE, tabs.clearIcon.getVisibility());
        // Two station names contain "fm": "Minsk FM" and "Glasgow Jazz FM".
        waitFor(() -> tabs.radioList.size() == 2);
        assertEquals(List.of("Minsk FM", "Glasgow Jazz FM"), names(tabs.radioList));

        // A keyword that matches nothing shows the empty layout; retry without a network shows
        // the no-network layout, and with one searches again.
        tabs.searchEditText.setText("fmzz");
        // "fmzz" matches no station, so the answer is an empty list.
        waitForAnswers();
        assertEquals(View.VISIBLE, tabs.emptyLayout.getVisibility());
        assertEquals(0, tabs.recyclerView.getAdapter().getItemCount());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network is how ShadowConnectivityManager reports no connection; the
        // earlier info is kept so it can be restored.
        network.setActiveNetworkInfo(null);
        tabs.emptyRetryButton.performClick();
        // This is checked without any waiting, so the no-network layout shows at once, before any
        // request.
        assertEquals(View.VISIBLE, tabs.noNetworkLayout.getVisibility());
        network.setActiveNetworkInfo(connected);
        // Typing "fm" again with the network back runs a search that fills the results before the
        // failure case is tried.
        tabs.searchEditText.setText("fm");
        waitForAnswers();
        // With the address on a path StubServer doesn't serve, the retry's request gets 404 and
        // fails.
        Constant.radio_api = server.base + "/down";
        tabs.failedRetryButton.performClick();
        waitForAnswers();
        Constant.radio_api = server.base;
        // The second retry, with the address restored, hides the no-network layout at once and
        // then brings back the two matches.
        tabs.failedRetryButton.performClick();
        assertEquals(View.GONE, tabs.noNetworkLayout.getVisibility());
        waitForAnswers();
        assertEquals(List.of("Minsk FM", "Glasgow Jazz FM"), names(tabs.radioList));

        tabs.clearIcon.performClick();
        assertEquals(View.VISIBLE, FragmentTabLayout.viewPager.getVisibility());
        assertEquals(View.GONE, tabs.searchResultsLayout.getVisibility());
        tabs.emptyRetryButton.performClick();
        // With a blank field the retry shows the msg_search_input toast instead of searching.
        assertEquals(activity.getString(R.string.msg_search_input), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theToolbarSearchPagesOnWithoutRepeatsAndAnEmptyPageEndsTheLoad() {
        MainActivity activity = startApp();
        FragmentTabLayout tabs = (FragmentTabLayout) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // "a" matches enough stations to fill a first page of 10.
        tabs.searchEditText.setText("a");
        waitForAnswers();
        assertEquals(10, tabs.radioList.size());

        scrollUpOntoTheSecondRow(tabs);
        waitForAnswers();
        // The second page adds one station, and a set of the 11 names still has 11 entries, so no
        // row repeats.
        assertEquals(11, tabs.radioList.size());
        assertEquals(11, new HashSet<>(names(tabs.radioList)).size());
        assertEquals("Glasgow Jazz FM", tabs.radioList.get(10).getRadio_name());

        scrollUpOntoTheSecondRow(tabs);
        waitForAnswers();
        // The third scroll gets an empty page: the list stays at 11 and the loading flag is
        // cleared rather than left set.
        assertFalse(tabs.loading);
        assertEquals(11, tabs.radioList.size());
    }

    /** Scrolls up so that the second row becomes the first fully shown, which asks for a page. */
    private static void scrollUpOntoTheSecondRow(FragmentTabLayout tabs) {
        // An offset of 10 pixels leaves the bottom of row 0 in view above row 1.
        tabs.layoutManager.scrollToPositionWithOffset(1, 10);
        // Idling lays the rows out at the new position before the scroll.
        shadowOf(Looper.getMainLooper()).idle();
        // The 5-pixel scroll back toward the top is a real scroll event for the fragment's scroll
        // handling, and row 1 stays the first fully shown row.
        tabs.recyclerView.scrollBy(0, -5);
    }

    @Test
    public void leavingWhileASearchIsPendingIsSafe() {
        // Pointing the API at a path StubServer answers with 404 makes the typed search fail, and
        // the activity is destroyed before the test waits for that answer.
        Constant.radio_api = server.base + "/down";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentTabLayout tabs = (FragmentTabLayout) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tabs.searchEditText.setText("fm");
        controller.pause().stop().destroy();
        // There are no asserts: the test passes if the late answer arriving after destroy throws
        // nothing and the wait ends within its ten seconds.
        waitForAnswers();
    }

    @Test
    public void theMenuSelectsATab() {
        MainActivity activity = startApp();
        // The toolbar menu button starts DrawerActivity by an intent, which Robolectric only
        // records, so the test builds that activity from the recorded intent.
        activity.findViewById(R.id.toolbar_menu).performClick();
        Intent menu = shadowOf(activity).getNextStartedActivity();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, menu).setup().get();
        ListView list = drawer.findViewById(R.id.list);
        assertEquals("Favorites", list.getAdapter().getItem(3).toString());
        // Choosing entry 3, "Favorites", selects pager page 3 and finishes the drawer.
        list.performItemClick(null, 3, 3);
        assertEquals(3, FragmentTabLayout.viewPager.getCurrentItem());
        assertTrue(drawer.isFinishing());
    }
}
