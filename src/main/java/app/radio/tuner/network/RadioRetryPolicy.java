/*
 * A Volley retry policy that allows 50 seconds a request and rethrows the first error, so the
 * request's error listener gets it at once and no second attempt is made.
 */
package app.radio.tuner.network;

import androidx.fragment.app.Fragment;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * The policy of the All tab's pages and of the toolbar search: 50 seconds an attempt, and retry()
 * gives up at the first failure.
 */
public class RadioRetryPolicy implements RetryPolicy {

    public RadioRetryPolicy(Fragment fragment) {
    }

    @Override
    public int getCurrentTimeout() {
        // In milliseconds, as Volley reads it.
        return 50000;
    }

    @Override
    public int getCurrentRetryCount() {
        return 50000;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        throw error;
    }
}
