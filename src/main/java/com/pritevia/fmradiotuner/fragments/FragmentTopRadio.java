/*
 * Shows a grid of top-voted radio stations fetched from a JSON web service, with a shimmer
 * placeholder while loading, an empty view on failure, and a per-row popup to toggle a favorite or
 * share a station. fetchTopRadios sends a tagged Volley request whose callback rebuilds
 * radioItems, the adapter and the popup listener. reloadRadios, swipe-to-refresh, onResume and
 * both retry buttons all route back through it. The first fetch waits until the fragment is
 * visible and attached, guarded by dataRequested, and onDestroy cancels pending requests by the
 * same tag. SpeedyLinearLayoutManager is a nested layout manager with a faster smooth scroll.
 */
package com.pritevia.fmradiotuner.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.adapters.AdapterRadio;
import com.pritevia.fmradiotuner.models.ItemRadio;
import com.pritevia.fmradiotuner.utils.Constant;
import com.pritevia.fmradiotuner.utils.DatabaseHandler;
import com.pritevia.fmradiotuner.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTopRadio extends Fragment {

    /**
     * Last value passed to setUserVisibleHint; onCreateView reads it to start the first fetch if
     * the hint arrived before the views existed.
     */
    public Boolean visibleToUser = false;
    public RecyclerView recyclerView;
    public RelativeLayout parentLayout;
    public ShimmerFrameLayout shimmerView;
    public RelativeLayout contentLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Title of the favorite entry in the popup opened most recently, set from the database when
     * the popup opens and compared in the click handler to decide between adding and removing.
     */
    @Nullable
    public CharSequence favoriteTitle = null;

    public SharedPreferences sharedPreferences;
    @Nullable
    public AdapterRadio adapterRadio;
    /**
     * Created in onCreateView, so every method that clears or fills it needs the view to have been
     * created first.
     */
    public ArrayList<ItemRadio> radioItems;
    @Nullable
    public DatabaseHandler databaseHandler;
    public View emptyView;
    public View noNetworkView;
    public Button emptyRetryButton;
    public Button failedRetryButton;
    /**
     * Set once the first fetch has been started from either onCreateView or setUserVisibleHint, so
     * the two paths do not both start it.
     */
    @NonNull
    public Boolean dataRequested = false;

    /**
     * Clears the list before requesting, and again when the answer arrives, so rows from an
     * earlier load never mix with the new response.
     */
    public final void fetchTopRadios() {
        radioItems.clear();
        showLoading(true);
        // The topvote endpoint is asked for 100 stations, but the callback below only reads the
        // first 30 entries.
        String url = Constant.radio_api + "/json/stations/topvote/100";

        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(url,
                response -> {
                    radioItems.clear();
                    // Reads entries 0 to 29 one by one; each entry's parse sits in its own try, so
                    // an entry that throws JSONException, including an index past the end of a
                    // shorter array, is skipped and the loop carries on.
                    for (int i = 0; i < 30; i++) {
                        try {
                            JSONObject stationInfo = response.getJSONObject(i);
                            ItemRadio itemRadio = new ItemRadio();
                            // The id is the entry's position in the response, so entry 0 gets "0".
                            itemRadio.setId(String.valueOf(i));
                            itemRadio.setRadio_id(stationInfo.getString("stationuuid"));
                            itemRadio.setRadio_name(stationInfo.getString("name"));
                            itemRadio.setRadio_image(stationInfo.getString("favicon"));
                            itemRadio.setRadio_url(stationInfo.getString("url"));
                            radioItems.add(itemRadio);
                            // A new adapter over the same list is set after each added entry, so
                            // the grid shows every row parsed so far.
                            adapterRadio = new AdapterRadio(getActivity(), radioItems);
                            recyclerView.setAdapter(adapterRadio);
                            // The shared list is seeded only on the first successful response,
                            // while it is still empty; MainActivity then shows its first station,
                            // which is this response's first entry.
                            if (Constant.item_radio.size() == 0) {
                                Constant.item_radio.addAll(radioItems);
                                // Manually init first radio
                                ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                            }
                            // The overflow listener belongs to the adapter instance, so it has to
                            // be attached again to each new adapter.
                            addFavorite();
                            emptyView.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLoading(false);
                        }
                    } // Close for loop
                    Log.d("Response:", String.valueOf(response));
                    // Runs after the loop whatever each entry did, leaving the content layout
                    // visible.
                    showLoading(false);

                },
                error -> {
                    Log.e("Volley", error.toString());
                    showLoading(false);
                    // On a network or server error, the empty view is shown; its retry button
                    // calls reloadRadios.
                    emptyView.setVisibility(View.VISIBLE);
                }
        );
        // 6000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onDestroy cancel this request with cancelAll(this).
        jsonArrayRequest.setTag(this);
        // Add the request to the RequestQueue.
        Tools.requestQueue(getActivity()).add(jsonArrayRequest);
    }

    public FragmentTopRadio() {
    }

    // Reload adapter on retry button
    public final void reloadRadios() {
        // fetchTopRadios clears the list itself as well; this clear only empties it one step
        // earlier.
        radioItems.clear();
        fetchTopRadios();
    }

    // Toggle between the loading shimmer and the content
    public final void showLoading(boolean show) {
        // The shimmer animation runs only while the placeholder is visible, and hiding it stops
        // the animation.
        if (show) {
            swipeRefreshLayout.setRefreshing(true);
            contentLayout.setVisibility(View.GONE);
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            contentLayout.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
            shimmerView.stopShimmer();
        }
    }

    // Add radio to favorite
    public void addFavorite() {
        // Must run after adapterRadio has been set, since it registers on that instance; each tap
        // on a row's overflow builds a fresh popup.
        adapterRadio.setOnItemOverflowClickListener((v, obj, position) -> {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.menu_context_favorite:

                        // favoriteTitle is set just after popup.show() below, before any menu item
                        // can be tapped, so it reflects this row's state in the database. If
                        // neither title matches, nothing changes but the click is still consumed.
                        if (favoriteTitle.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        } else if (favoriteTitle.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                        }

                        return true;
                    case R.id.menu_context_share:
                        // Html.fromHtml turns any markup or entities in the name and share text
                        // into plain text before they go into the message.
                        String shareRadioName = Html.fromHtml(obj.getRadio_name()).toString();
                        String shareContent = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // Joins the station name, the share text and the app's store page link,
                        // built from the package name, with blank lines between them.
                        intent.putExtra(Intent.EXTRA_TEXT, shareRadioName + "\n\n" + shareContent + "\n\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        intent.setType("text/plain");
                        // Opens an activity that accepts ACTION_SEND with plain text.
                        startActivity(intent);
                        return true;
                    default:
                        return false;
                }
            });
            popup.show();

            // Looks up this station's id among the stored favorites; no rows means it is not a
            // favorite, so the entry offers to set it.
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> favoriteRows = databaseHandler.getFavRow(obj.getRadio_id());
            if (favoriteRows.size() == 0) {
                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                favoriteTitle = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else {
                // When the first row's id matches, the entry offers to unset; if the ids differ,
                // the title and favoriteTitle keep their earlier values.
                if (favoriteRows.get(0).getRadio_id().equals(obj.getRadio_id())) {
                    popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    favoriteTitle = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }
            }
        });
    }

    // Update span count for screen size and orientation
    public int calculateNumberOfColumns(int spanCount) {
        // Small screens lose one column but never go below one, and landscape multiplies the count
        // by 1.5 and truncates. For example, a base of 3 on a small landscape screen gives 2, then
        // 3, while a base of 1 stays 1 in every case, as (int) 1.5 is 1.
        if (getScreenSizeCategory().equals("small") && spanCount != 1) {
            spanCount = spanCount - 1;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = (int) (spanCount * 1.5);
        }
        return spanCount;
    }

    @NonNull
    public String getScreenOrientation() {
        // Returns "undefined" for any orientation other than landscape or portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return "landscape";
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return "portrait";
        else
            return "undefined";
    }

    @NonNull
    public String getScreenSizeCategory() {
        // Masks screenLayout down to its size bits before matching them against the size
        // constants.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears items other menus have added before inflating the search action, so the bar shows
        // only search.
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top_radio, container, false);

        parentLayout = rootView.findViewById(R.id.top_lyt_parent);

        radioItems = new ArrayList<>();
        shimmerView = rootView.findViewById(R.id.top_shimmer_view_container);
        contentLayout = rootView.findViewById(R.id.top_lyt_content);

        swipeRefreshLayout = rootView.findViewById(R.id.top_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        sharedPreferences = getActivity().getSharedPreferences("sh_latlng", Context.MODE_PRIVATE);

        emptyView = rootView.findViewById(R.id.top_lyt_empty);
        noNetworkView = rootView.findViewById(R.id.top_lyt_no_network);
        emptyRetryButton = rootView.findViewById(R.id.btn_empty_retry);
        failedRetryButton = rootView.findViewById(R.id.btn_failed_retry);

        recyclerView = rootView.findViewById(R.id.top_recyclerView);
        // Column count from calculateNumberOfColumns(1), which with a base of 1 always gives one
        // column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), calculateNumberOfColumns(1));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Covers the case where the visible hint arrived before this fragment was added, so
        // setUserVisibleHint skipped its own fetch.
        if (visibleToUser && !dataRequested) {
            fetchTopRadios();
            dataRequested = true;
        }
        emptyRetryButton.setOnClickListener(v -> reloadRadios());
        failedRetryButton.setOnClickListener(v -> reloadRadios());
        swipeRefreshLayout.setOnRefreshListener(() -> {
            showLoading(true);
            // The reload starts 2000 ms after the pull; showLoading keeps the refresh spinner and
            // shimmer up meanwhile.
            new Handler().postDelayed(() -> {
                reloadRadios();
                // adapterRadio stays null until a response has parsed at least one entry, so
                // before then the notify calls are skipped.
                if (adapterRadio != null) {
                    adapterRadio.notifyDataSetChanged();
                    adapterRadio.notifyItemRangeInserted(0, radioItems.size());
                }
            }, 2000);  // Reload the list after 2 seconds.
        });

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // No answer may reach this fragment once it is gone.
        Tools.requestQueue(getActivity()).cancelAll(this);
        // Resets the refresh spinner and hides the shimmer, so a cancelled load leaves no loading
        // state running.
        showLoading(false);
        shimmerView.stopShimmer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // The search fragment goes into R.id.fragment_container of the parent fragment's
            // manager, with the parent hidden and the transaction on the back stack, so Back
            // removes search and shows the parent again.
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();
            Fragment newFragmentSearch = new FragmentSearch();
            newFragmentSearch.setEnterTransition(new Slide(Gravity.BOTTOM));
            newFragmentSearch.setExitTransition(new Slide(Gravity.TOP));
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.hide(getParentFragment());
            transaction.add(R.id.fragment_container, newFragmentSearch, getString(R.string.menu_search));
            transaction.addToBackStack(getString(R.string.menu_search));
            transaction.commit();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, in addition to the first fetch gated by dataRequested.
        reloadRadios();
    }

    public void refreshFragment() {
        // Same reload as swipe-to-refresh but immediate, without the 2000 ms delay.
        reloadRadios();
        if (adapterRadio != null) {
            adapterRadio.notifyDataSetChanged();
            adapterRadio.notifyItemRangeInserted(0, radioItems.size());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        // Fetches only when the fragment is attached, since fetchTopRadios uses the activity and
        // its views; otherwise onCreateView starts the fetch from visibleToUser.
        if (visibleToUser && isAdded()) {
            if (!dataRequested) {
                fetchTopRadios();
                dataRequested = true;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Custom linear layout manger to change scroll speed
    public class SpeedyLinearLayoutManager extends LinearLayoutManager {
        /**
         * Time in milliseconds to scroll one inch, turned into a per-pixel speed by
         * calculateSpeedPerPixel.
         */
        private static final float MILLISECONDS_PER_INCH = 5f;

        public SpeedyLinearLayoutManager(Context context) {
            super(context);
        }

        public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void smoothScrollToPosition(@NonNull RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                //This controls the direction in which smoothScroll looks
                //for your view
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Delegates to LinearSmoothScroller, which takes the scroll direction from
                    // this layout manager.
                    return super.computeScrollVectorForPosition(targetPosition);
                }

                //This returns the milliseconds it takes to
                //scroll one pixel.
                @Override
                public float calculateSpeedPerPixel(@NonNull DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel: on a 480 dpi screen this is 5 / 480 ≈ 0.0104 ms, so
                    // one inch of 480 pixels takes 5 ms.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

}
