/*
 * Checks what the app keeps between screens and in settings: a favorite added from a row's
 * overflow menu in the local tab, the sleep timer flag in SharedPref, and Tools' conversion of a
 * time text into milliseconds. The favorite test switches between pager pages with tab and drives
 * each row's popup through chooseFavoriteItem. That helper returns the menu item, so the test can
 * see whether the entry offered to add or to remove.
 */
package com.pritevia.fmradiotuner;

import static com.pritevia.fmradiotuner.PlayerTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.fragments.FragmentFavorite;
import com.pritevia.fmradiotuner.fragments.FragmentLocal;
import com.pritevia.fmradiotuner.utils.SharedPref;
import com.pritevia.fmradiotuner.utils.Tools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

public class StorageTest extends RunningApp {

    @Test
    public void aStationAddedFromItsMenuIsListedInFavoritesUntilRemoved() {
        MainActivity activity = startApp();
        FragmentLocal local = tab(activity, 0, FragmentLocal.class);
        FragmentFavorite favorites = tab(activity, 3, FragmentFavorite.class);
        // Before anything is added, the favorites tab shows its empty layout.
        assertEquals(View.VISIBLE, favorites.noFavoriteLayout.getVisibility());

        // Back on the local tab, so that its rows are laid out before one is tapped.
        tab(activity, 0, FragmentLocal.class);
        waitFor(() -> local.radioList.size() == 5);
        MenuItem add = chooseFavoriteItem(local.recyclerView, 1);
        // The entry's title is the "set" text, so the station was not yet a favorite.
        assertEquals(activity.getString(R.string.option_set_favorite), add.getTitle().toString());

        tab(activity, 3, FragmentFavorite.class);
        assertEquals(List.of("Radio Svaboda Test"), names(favorites.radioList));
        // With one favorite the empty layout is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, favorites.noFavoriteLayout.getVisibility());

        MenuItem remove = chooseFavoriteItem(favorites.recyclerView, 0);
        assertEquals(activity.getString(R.string.option_unset_favorite), remove.getTitle().toString());
        // The removal may reach the list only on a later looper pass, so the test waits for it.
        waitFor(() -> favorites.radioList.isEmpty());
        assertEquals(View.VISIBLE, favorites.noFavoriteLayout.getVisibility());
    }

    /** Opens the row's overflow menu and taps its favorite entry, whose title it returns. */
    private static MenuItem chooseFavoriteItem(RecyclerView list, int position) {
        row(list, position).itemView.findViewById(R.id.radio_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is looked up before the tap, so its title shows what the menu offered.
        MenuItem item = popup.getMenu().findItem(R.id.menu_context_favorite);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        return item;
    }

    @Test
    public void theSleepTimerFlagTurnsOffOnceItsTimeHasPassed() {
        SharedPref sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
        // An end time one minute ahead keeps the flag on when it is checked.
        sharedPref.setSleepTime(true, System.currentTimeMillis() + 60_000, 7);
        sharedPref.setCheckSleepTime();
        assertTrue(sharedPref.getIsSleepTimeOn());
        // An end time 1 ms in the past makes setCheckSleepTime turn the flag off.
        sharedPref.setSleepTime(true, System.currentTimeMillis() - 1, 7);
        sharedPref.setCheckSleepTime();
        assertFalse(sharedPref.getIsSleepTimeOn());
    }

    @Test
    public void hoursAndMinutesConvertToMilliseconds() {
        // "01:05" is 1 hour and 5 minutes: 3 600 000 + 300 000 = 3 900 000 ms.
        assertEquals(3_900_000, new Tools(RuntimeEnvironment.getApplication()).convertToMilliSeconds("01:05"));
    }
}
