/*
 * Helpers shared by the screens: the app's one Volley queue, a network check and a time-text
 * conversion.
 */
package com.pritevia.fmradiotuner.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Tools {

    private static RequestQueue requestQueue;

    private final Context context;

    public Tools(Context context) {
        this.context = context;
    }

    /**
     * The app's one Volley queue, so its dispatcher threads start once and not with each request.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            // Made with the application context, so the queue keeps no screen alive; synchronized
            // so two callers never make two queues.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as no connection.
        return info != null && info.isConnected();
    }

    /**
     * "HH:mm" to milliseconds, e.g. "01:05" gives 3,900,000.
     */
    public long convertToMilliSeconds(String time) {
        String[] parts = time.split(":");
        // For example "2:30" gives (2 × 60 + 30) × 60 × 1000 = 9,000,000. Text without a colon
        // throws ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException, and
        // any third part is ignored.
        return (Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 * 1000;
    }
}
