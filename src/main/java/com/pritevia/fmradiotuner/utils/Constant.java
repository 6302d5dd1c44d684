/*
 * Holds values shared as statics by the whole app: the stations of the first list loaded and the
 * base addresses of the two web APIs. They can be replaced while running, and requests built later
 * use the new value.
 */
package com.pritevia.fmradiotuner.utils;

import com.pritevia.fmradiotuner.models.ItemRadio;

import java.util.ArrayList;

public class Constant {

    /**
     * The stations of the first list to load; the player bar starts on the first, and an alarm
     * plays the one at its "itemPosition".
     */
    public static ArrayList<ItemRadio> item_radio = new ArrayList<>();

    /**
     * Where the radio-browser and the geocoding APIs are reached. A run against the stand-in
     * server of stubs/ points both at that server.
     */
    public static String radio_api = "https://de1.api.radio-browser.info";
    /**
     * Read by FragmentLocal to geocode the saved location.
     */
    public static String geocode_api = "https://maps.googleapis.com";
}
