/*
 * Keeps stations in a SQLite table of its own name, with a database file of the same name, and
 * reads them back in the order given to the constructor. Inserts never check for duplicates, so
 * one station can have several rows; a delete removes all of them.
 */
package com.pritevia.fmradiotuner.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritevia.fmradiotuner.models.ItemRadio;

import java.util.ArrayList;

/**
 * The favorite stations, stored in SQLite in the order they were added.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private final String table;
    private final String order;

    public DatabaseHandler(Context context) {
        this(context, "favorites", "id");
    }

    /**
     * A table of stations under another name and order, as RecentsDatabaseHandler keeps.
     */
    protected DatabaseHandler(Context context, String table, String order) {
        // One file for each table, such as "favorites.db", so the favorites and the recents never
        // share a database.
        super(context, table + ".db", null, 1);
        this.table = table;
        this.order = order;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, so "id" order is the order of insertion, even after
        // deletes.
        db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, radio_id TEXT,"
                + " radio_name TEXT, radio_image TEXT, radio_url TEXT, category_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds a row each time it is called, also for a station that is already stored.
     */
    public void AddtoFavorite(ItemRadio radio) {
        ContentValues values = new ContentValues();
        values.put("radio_id", radio.getRadio_id());
        values.put("radio_name", radio.getRadio_name());
        values.put("radio_image", radio.getRadio_image());
        values.put("radio_url", radio.getRadio_url());
        values.put("category_name", radio.getCategory_name());
        getWritableDatabase().insert(table, null, values);
    }

    public void RemoveFav(ItemRadio radio) {
        // Deletes every row of the station; a station that is not stored leaves the table
        // unchanged.
        getWritableDatabase().delete(table, "radio_id = ?", new String[]{radio.getRadio_id()});
    }

    /**
     * The stored rows of one station; empty when it is not stored.
     */
    public ArrayList<ItemRadio> getFavRow(String radio_id) {
        return query("radio_id = ?", new String[]{radio_id});
    }

    public ArrayList<ItemRadio> getAllData() {
        return query(null, null);
    }

    private ArrayList<ItemRadio> query(String selection, String[] selectionArgs) {
        ArrayList<ItemRadio> list = new ArrayList<>();
        // The columns are read by index in the order listed here, which matches the order of
        // ItemRadio's constructor; the cursor is closed even when reading fails.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"radio_id", "radio_name",
                "radio_image", "radio_url", "category_name"}, selection, selectionArgs, null, null, order)) {
            while (cursor.moveToNext()) {
                list.add(new ItemRadio(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        }
        return list;
    }
}
