/*
 * Shows a grid of radio stations fetched page by page as a JSON array from Constant.radio_api,
 * with a shimmer placeholder while loading, swipe-to-refresh, and retry buttons. loadStations
 * fetches one page and replaces radioList with it; scroll state changes request the next page,
 * which parseStations hands to the adapter. reloadData and onResume restart from offset 0. Both
 * response paths share the shared Constant.item_radio list and the favourite/share popup built by
 * addFavorite. Every request is tagged with the fragment so onDestroy can cancel any still queued.
 */
package com.pritevia.fmradiotuner.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.adapters.AdapterRadio;
import com.pritevia.fmradiotuner.models.ItemRadio;
import com.pritevia.fmradiotuner.utils.AllRadioDatabaseHandler;
import com.pritevia.fmradiotuner.utils.Constant;
import com.pritevia.fmradiotuner.utils.DatabaseHandler;
import com.pritevia.fmradiotuner.utils.Tools;

import app.radio.tuner.network.RadioRetryPolicy;

import id.solodroid.nativetemplateslibrary.TemplateView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRadio extends Fragment {

    public View emptyView, noNetworkView;
    public Button emptyRetryButton, failedRetryButton;
    @Nullable
    public DatabaseHandler db;
    public List<ItemRadio> radioList;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RelativeLayout parentLayout;
    public TemplateView templateView;
    public SharedPreferences sharedPreferences;
    /**
     * Set from outside the fragment; onCreateView starts the first load only when this is true.
     * The Boolean is auto-unboxed there, so it must never be null.
     */
    @NonNull
    public Boolean pendingLoad = Boolean.FALSE;
    /**
     * Flipped to true after that first load, so a later onCreateView on the same instance does not
     * start it again.
     */
    @NonNull
    public Boolean dataLoaded = Boolean.FALSE;
    public RecyclerView recyclerView;
    public GridLayoutManager mLayoutManager;
    /**
     * Built by loadStations. parseStations and addFavorite dereference it without a check, so
     * loadStations must have built it first; the refresh paths skip it until then.
     */
    @Nullable
    public AdapterRadio adapterRadio;
    /**
     * Page size used for every request. It is static, so all instances share one value.
     */
    public static int noOfrecords = 100;
    public RelativeLayout contentLayout;
    public ShimmerFrameLayout lyt_shimmer;
    /**
     * Sent unchanged as the offset parameter, a count of stations to skip. Each scroll state
     * change adds a page of noOfrecords, so after three changes the request asks for limit 100
     * from offset 300. reloadData sets it back to 0, as it starts the list again.
     */
    public int offset = 0;
    /**
     * Holds the label that addFavorite put on the favourite menu item. The click handler compares
     * it with the set and unset strings to decide whether to add or remove.
     */
    @Nullable
    public CharSequence favoriteTitle = null;

    public FragmentRadio() {

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first drops items added by other fragments, so only the search action is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_radio, container, false);
        parentLayout = v.findViewById(R.id.lyt_parent);
        templateView = v.findViewById(R.id.my_template);
        new AllRadioDatabaseHandler(getActivity());
        radioList = new ArrayList<>();
        lyt_shimmer = v.findViewById(R.id.shimmer_view_container);
        contentLayout = v.findViewById(R.id.lyt_content);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        sharedPreferences = getActivity().getSharedPreferences("sh_latlng", Context.MODE_PRIVATE);

        emptyView = v.findViewById(R.id.lyt_empty);
        noNetworkView = v.findViewById(R.id.lyt_no_network);

        emptyRetryButton = v.findViewById(R.id.btn_empty_retry);
        failedRetryButton = v.findViewById(R.id.btn_failed_retry);

        recyclerView = v.findViewById(R.id.recyclerView);
        // With a span of 1 the grid always has one column: the small-screen cut needs a span other
        // than 1, and in landscape (int)(1 * 1.5) is still 1.
        mLayoutManager = new GridLayoutManager(getActivity(), calculateNumberOfColumns(1));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Fires on every change of scroll state, such as dragging, settling and idle, not only at
        // the end of the list, so one fling can queue several pages.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                offset += noOfrecords;
                String requestURL = Constant.radio_api + "/json/stations?offset=" + offset + "&limit=" + noOfrecords;
                Log.e("All Radio", "getData: " + requestURL);
                RequestQueue requestQueue = Tools.requestQueue(getActivity());
                // Unlike loadStations, these answers go through parseStations, which appends to
                // the existing adapter instead of replacing the list.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, requestURL, response -> {
                    parseStations(response);
                }, FragmentRadio.this::onStationsError);
                stringRequest.setRetryPolicy(new RadioRetryPolicy(FragmentRadio.this));
                // The tag lets onDestroy cancel this request through cancelAll(this).
                stringRequest.setTag(FragmentRadio.this);
                requestQueue.add(stringRequest);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Runs only once per instance, and only when pendingLoad was set before the view was made.
        if (pendingLoad && !dataLoaded) {
            loadStations();
            dataLoaded = true;
        }
        emptyRetryButton.setOnClickListener(view -> reloadData());
        failedRetryButton.setOnClickListener(view -> reloadData());
        // A pull shows the loading state at once, then waits 2000 ms on the main thread before
        // reloading.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            setLoading(true);
            new Handler().postDelayed(() -> {
                reloadData();
                // When this runs, reloadData has already cleared radioList and only queued the
                // request. The inserted range therefore counts the items present at that moment,
                // which is 0 right after the clear.
                if (adapterRadio != null) {
                    adapterRadio.notifyDataSetChanged();
                    adapterRadio.notifyItemRangeInserted(0, radioList.size());
                }
            }, 2000);
        });
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Fetches the page at the current offset and rebuilds the adapter from it. Callers that want
     * the first page must reset offset, as reloadData does.
     */
    public final void loadStations() {
        setLoading(true);
        radioList.clear();
        String requestURL = Constant.radio_api + "/json/stations?offset=" + offset + "&limit=" + noOfrecords;
        Log.e("All Radio", "getData: " + requestURL);
        RequestQueue requestQueue = Tools.requestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestURL, response -> {

            Log.e("Fragment_radio", "onResponse: " + response);
            // Each answer replaces the list, so two loads in flight do not list a station twice.
            this.radioList.clear();
            try {
                JSONArray stations = new JSONArray(response);
                for (int i = 0; i < stations.length(); i++) {
                    JSONObject obj = stations.getJSONObject(i);
                    ItemRadio item_data = new ItemRadio();
                    // The id is the item's index within this response. The station's own uuid goes
                    // into radio_id.
                    item_data.setId(String.valueOf(i));
                    item_data.setRadio_id(obj.getString("stationuuid"));
                    item_data.setRadio_name(obj.getString("name"));
                    item_data.setRadio_image(obj.getString("favicon"));
                    item_data.setRadio_url(obj.getString("url"));
                    this.radioList.add(item_data);
                    // A fresh adapter is built around radioList itself on each pass, so the view
                    // always shows the list as it stands after each added station.
                    adapterRadio = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) this.radioList);
                    recyclerView.setAdapter(adapterRadio);
                    // Constant.item_radio is shared beyond this fragment. It is seeded only while
                    // empty, here with the single station added so far, and MainActivity is shown
                    // its first entry.
                    if (Constant.item_radio.size() == 0) {
                        Constant.item_radio.addAll(radioList);
                        ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                    }
                    // The overflow listener belongs to the adapter, so it must be set again on
                    // each newly built adapter.
                    addFavorite();
                    setLoading(false);
                    emptyView.setVisibility(View.GONE);
                }
                // An empty array ends the loading state too.
                setLoading(false);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("TAG", "onResponse: " + e.getMessage());
                setLoading(false);
            }
        }, error -> {
            Log.e("TAG", "onErrorResponse: " + error.getMessage());
            Toast.makeText(getActivity(), "We Detected slow internet connection !", Toast.LENGTH_SHORT).show();

        });
        // Each attempt waits up to 50000 ms. Volley stops retrying when retry() throws, which this
        // one does at the first failure.
        stringRequest.setRetryPolicy(new RadioRetryPolicy(this));
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Appends a later page to the adapter that loadStations built. A JSON parse failure logs and
     * ends the loading state, keeping whatever was already added.
     */
    public void parseStations(String response) {
        Log.e("Fragment_radio", "onResponse: " + response);
        try {
            ArrayList<ItemRadio> itemRadios = new ArrayList<>();
            JSONArray stations = new JSONArray(response);
            for (int i = 0; i < stations.length(); i++) {
                // Cleared on each pass, so each addItem call carries exactly one station.
                itemRadios.clear();
                JSONObject obj = stations.getJSONObject(i);
                ItemRadio item_data = new ItemRadio();
                item_data.setId(String.valueOf(i));
                item_data.setRadio_id(obj.getString("stationuuid"));
                item_data.setRadio_name(obj.getString("name"));
                item_data.setRadio_image(obj.getString("favicon"));
                item_data.setRadio_url(obj.getString("url"));
                itemRadios.add(item_data);
                if (itemRadios.size() != 0) {
                    Log.e("adapter", String.valueOf(itemRadios.size()));
                    // Inserts at radioList.size(). For example, with 100 stations listed, the
                    // first new one goes to position 100.
                    adapterRadio.addItem(itemRadios, radioList.size());
                }
                if (Constant.item_radio.size() == 0) {
                    Constant.item_radio.addAll(radioList);
                    ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                }
                addFavorite();
                setLoading(false);
                emptyView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TAG", "onResponse: " + e.getMessage());
            setLoading(false);
        }
    }

    /**
     * Shared failure handler for paged requests. Like loadStations it only logs and toasts.
     */
    public void onStationsError(VolleyError error) {
        Log.e("TAG", "onErrorResponse: " + error.getMessage());
        Toast.makeText(getActivity(), "We Detected slow internet connection !", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads from the first page, since the list starts again empty.
     */
    public final void reloadData() {
        radioList.clear();
        offset = 0;
        loadStations();
    }

    /**
     * Switches between the shimmer placeholder and the content. The swipe spinner follows the same
     * state, so a pull also ends when loading ends.
     */
    public final void setLoading(boolean isLoading) {
        if (isLoading) {
            swipeRefreshLayout.setRefreshing(true);
            contentLayout.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            contentLayout.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }
    }

    @Override
    public void onDestroy() {
        // No answer may reach this fragment once it is gone.
        Tools.requestQueue(getActivity()).cancelAll(this);
        // Stops the shimmer and the spinner so no animation outlives the fragment.
        setLoading(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    /**
     * Puts the share and favourite popup on the current adapter. The favourite label is decided
     * when the popup opens, by looking the station up in the favourites database.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener((view, obj, pos) -> {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_context_share:
                        // fromHtml turns names and strings that may hold markup into plain text
                        // for the share message.
                        String title = Html.fromHtml(obj.getRadio_name()).toString();
                        String content = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the station name, the share_content string and the
                        // store link built from this app's package name, separated by blank lines.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, (title + "\n\n") + (content + "\n\n") + ("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);
                        return true;
                    case R.id.menu_context_favorite:
                        // favoriteTitle and db are both set when the popup opens, so they exist by
                        // the time an item in it can be clicked.
                        if (favoriteTitle.equals(getString(R.string.option_set_favorite))) {
                            db.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        } else if (favoriteTitle.equals(getString(R.string.option_unset_favorite))) {
                            db.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    default:
                }
                return false;
            });
            popup.show();
            // A new handler is opened on each popup, and the click handler above uses it.
            db = new DatabaseHandler(getActivity());
            List<ItemRadio> row = db.getFavRow(obj.getRadio_id());
            // No favourite row for this id means the action on offer is to add it. A matching row
            // means the action is to remove it.
            if (row.size() == 0) {
                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                favoriteTitle = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else if (row.get(0).getRadio_id().equals(obj.getRadio_id())) {
                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                favoriteTitle = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
        });
    }

    /**
     * Drops one column on small screens unless the span is already 1, then widens by half in
     * landscape, truncating. For example, a span of 3 in landscape on a normal screen gives
     * (int)(3 * 1.5) = 4, and a span of 2 on a small screen gives 1.
     */
    public int calculateNumberOfColumns(int spanCount) {
        if (getScreenSizeCategory().equals("small") && spanCount != 1) {
            spanCount = spanCount - 1;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = (int) (spanCount * 1.5);
        }
        return spanCount;
    }

    /**
     * Maps the configuration's orientation to "landscape", "portrait" or "undefined" for any other
     * value.
     */
    @NonNull
    public String getScreenOrientation() {
        String orientation;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "landscape";
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "portrait";
        } else {
            orientation = "undefined";
        }
        return orientation;
    }

    @NonNull
    public String getScreenSizeCategory() {
        String screenSize;
        int screenLayout = getResources().getConfiguration().screenLayout;
        // Only the size bits of screenLayout are compared. Any size outside the four known buckets
        // maps to "undefined".
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSize = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSize = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSize = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSize = "xlarge";
                break;
            default:
                screenSize = "undefined";
        }
        return screenSize;
    }

    /**
     * Every resume refetches the first page, including on return from search.
     */
    @Override
    public void onResume() {
        super.onResume();
        radioList.clear();
        reloadData();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            // Requires this fragment to be nested: the search screen goes into the parent's
            // manager, on top of the parent.
            FragmentManager manager = getParentFragment().getFragmentManager();
            Fragment frag = new FragmentSearch();
            frag.setEnterTransition(new Slide(Gravity.BOTTOM));
            frag.setExitTransition(new Slide(Gravity.TOP));
            FragmentTransaction t = manager.beginTransaction();
            t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The parent is hidden, not removed, and the step goes on the back stack, so Back
            // brings the parent back with its state.
            t.hide(getParentFragment());
            t.add(R.id.fragment_container, frag, getString(R.string.menu_search));
            t.addToBackStack(getString(R.string.menu_search));
            t.commit();
            return true;
        }
        if (id == R.id.search) {
            ((MainActivity) getActivity()).openTimeDialog();
        }
        return false;
    }

    /**
     * Restarts from the first page. The notify calls are skipped until loadStations has built an
     * adapter.
     */
    public void refreshFragment() {
        reloadData();
        if (adapterRadio != null) {
            adapterRadio.notifyDataSetChanged();
            adapterRadio.notifyItemRangeInserted(0, radioList.size());
        }
    }
}
