/*
 * Searches the stations by name on every change of the search field and shows the results in a
 * list. Each change sends its own request to the radio-browser search; every reply builds a new
 * list and a new AdapterRadio, so the list always shows the reply that arrived last.
 */
package com.pritevia.fmradiotuner.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonArrayRequest;
import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.adapters.AdapterRadio;
import com.pritevia.fmradiotuner.models.ItemRadio;
import com.pritevia.fmradiotuner.utils.Constant;
import com.pritevia.fmradiotuner.utils.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the stations by name as the user types.
 */
public class FragmentSearch extends Fragment {

    public EditText searchText;
    public RecyclerView recyclerView;
    public ArrayList<ItemRadio> radioList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        searchText = view.findViewById(R.id.search_text);
        recyclerView = view.findViewById(R.id.search_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new AdapterRadio(getActivity(), radioList));
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces around the text are dropped, so "  jazz " and "jazz" send the same
                // search.
                search(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    public void search(String name) {
        // Uri.encode escapes the typed text, so "rock & roll" arrives as one name value. The reply
        // holds at most FragmentTabLayout.noOfrecords stations, starting at the first.
        String url = Constant.radio_api + "/json/stations/search?name=" + Uri.encode(name) + "&offset=0&limit=" + FragmentTabLayout.noOfrecords;
        // The shared queue outlives this fragment, and requireActivity throws if the fragment is
        // no longer attached when the request is made.
        Tools.requestQueue(requireActivity()).add(new JsonArrayRequest(url, response -> {
            ArrayList<ItemRadio> found = new ArrayList<>();
            try {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject station = response.getJSONObject(i);
                    // getString throws JSONException when a key is missing, and the loop then
                    // stops at that station.
                    found.add(new ItemRadio(station.getString("stationuuid"), station.getString("name"),
                            station.getString("favicon"), station.getString("url"), null));
                }
            } catch (JSONException e) {
                // The stations read before the failing one are still shown below.
                Log.e("FragmentSearch", "search: " + e.getMessage());
            }
            // A new list and adapter replace the old ones instead of changing the list the adapter
            // holds.
            radioList = found;
            recyclerView.setAdapter(new AdapterRadio(getActivity(), radioList));
        }, error -> Log.e("FragmentSearch", "search: " + error)));
    }
}
