package app.radio.tuner.network;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.pritevia.fmradiotuner.fragments.FragmentRadio;

/**
 * FragmentRadio's policy for its next pages, as for its first: 50 seconds an attempt, and
 * retry() gives up at the first failure.
 */
public class RadioRetryPolicy implements RetryPolicy {

    public RadioRetryPolicy(FragmentRadio fragment) {
    }

    @Override
    public int getCurrentTimeout() {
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
