/*
 * Takes a Context and stores nothing.
 */
package com.pritevia.fmradiotuner.utils;

import android.content.Context;

/**
 * Made by FragmentRadio, which stores nothing in it yet.
 */
public class AllRadioDatabaseHandler {

    public AllRadioDatabaseHandler(Context context) {
    }
}
