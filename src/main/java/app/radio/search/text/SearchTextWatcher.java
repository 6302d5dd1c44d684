/*
 * Filters an ArrayAdapter's entries by the text typed in an input, so the list shows only entries
 * that match the current text; the fragment argument is not kept.
 */
package app.radio.search.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.pritevia.fmradiotuner.fragments.FragmentLocal;

/**
 * Filters the country picker of FragmentLocal by the text typed.
 */
public class SearchTextWatcher implements TextWatcher {

    private final ArrayAdapter<String> adapter;

    public SearchTextWatcher(FragmentLocal fragment, ArrayAdapter<String> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change of the text, and its results replace the previous ones; the
        // adapter's Filter does the matching on a worker thread and republishes the list when it
        // finishes.
        adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
