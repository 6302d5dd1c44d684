/*
 * Uses the same table layout as the favorites and keeps the stations played in a "recents" table,
 * newest first.
 */
package com.pritevia.fmradiotuner.utils;

import android.content.Context;

import com.pritevia.fmradiotuner.models.ItemRadio;

/**
 * The stations played, one row each, the latest first.
 */
public class RecentsDatabaseHandler extends DatabaseHandler {

    public RecentsDatabaseHandler(Context context) {
        super(context, "recents", "id DESC");
    }

    /**
     * Moves the station to the top: its earlier row goes and a new one is added.
     */
    public void AddtoRecent(ItemRadio radio) {
        // The new row gets a higher id than any other, so with "id DESC" it comes first: after A
        // then B, playing A again lists A, B.
        RemoveFav(radio);
        AddtoFavorite(radio);
    }
}
