package com.pritevia.fmradiotuner.utils;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The scroll behaviour of the tab screen's app bar.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {
}
