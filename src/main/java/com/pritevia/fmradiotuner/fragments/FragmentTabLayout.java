/*
 * Builds the main screen: a five-page tab pager of station lists under a toolbar, and a search box
 * whose text drives station searches against a remote stations API. Typing hides the pager and
 * tabs and shows the search results area, and clearing brings them back. Each text change resets
 * offset and calls loadRadios, which cancels this fragment's pending requests, fetches a first
 * page and rebuilds the list. Scrolling up near the top calls getData, whose answer
 * onRadioResponse hands to the adapter. offset, loading, radioList and radioAdapter are shared by
 * these paths, and every request is tagged with the fragment so onDestroy can cancel them.
 */
package com.pritevia.fmradiotuner.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.activities.AlarmActivity;
import com.pritevia.fmradiotuner.activities.DrawerActivity;
import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.adapters.AdapterRadio;
import com.pritevia.fmradiotuner.models.ItemRadio;
import com.pritevia.fmradiotuner.utils.AppBarLayoutBehavior;
import com.pritevia.fmradiotuner.utils.Constant;
import com.pritevia.fmradiotuner.utils.DatabaseHandler;
import com.pritevia.fmradiotuner.utils.SharedPref;
import com.pritevia.fmradiotuner.utils.Tools;

import app.radio.tuner.network.RadioRetryPolicy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabLayout extends Fragment {
    /**
     * Page size sent as the limit parameter of every search request.
     */
    public static int noOfrecords = 10;
    /**
     * Number of stations the server is asked to skip; callers that start a new search set it to 0,
     * and the scroll listener sets it to radioList.size() before fetching a further page.
     */
    public int offset = 0;
    /**
     * True while a scroll-triggered page fetch is pending, so further scroll events do not start
     * another; onRadioResponse and showConnectionError set it back to false.
     */
    public boolean loading = false;
    /**
     * Title of the favorite item as last set by an overflow popup; the menu click handler compares
     * it with the two option strings to decide between adding and removing.
     */
    @Nullable
    public CharSequence favoriteTitle = null;


    /**
     * Used both as the pager's page count and as its offscreen limit, so with five pages every
     * page is kept alive when switching tabs.
     */
    public static int tab_count = 5;
    /**
     * Static, so this and tabLayout hold the views of the most recently created instance; both are
     * assigned in onCreateView.
     */
    public static ViewPager viewPager;
    public static TabLayout tabLayout;
    /**
     * Stations of the current search; setAdapterToRecyclerView hands this same list to each new
     * adapter.
     */
    public ArrayList<ItemRadio> radioList;
    /**
     * Receives names from both first pages and later pages; nothing in this class empties it apart
     * from the new list made in onCreateView.
     */
    public ArrayList<String> radioNames;


    @Nullable
    public Tools tools;
    public Toolbar toolbar;
    @Nullable
    public SharedPref sharedPref;
    public ImageView timerIcon;
    public ImageView menuIcon;
    public RelativeLayout searchResultsLayout;
    public EditText searchEditText;
    @Nullable
    public DatabaseHandler databaseHandler;
    public RecyclerView recyclerView;
    @Nullable
    public AdapterRadio radioAdapter;
    public ProgressBar progressBar;
    public View emptyLayout, noNetworkLayout;
    public Button emptyRetryButton, failedRetryButton;
    @Nullable
    public LinearLayoutManager layoutManager;
    public ImageView searchIcon;
    public ImageView clearIcon;
    public RelativeLayout searchLayout;
    /**
     * Set in onAttach by casting the host, and used in onCreateView to install the toolbar.
     */
    public MainActivity mainActivity;
    /**
     * Looked up by the same id as tabLayout; the search watchers use it to hide and show the tabs.
     */
    public TabLayout tabLayoutView;
    /**
     * Looked up by the same id as toolbar, so hiding it hides the toolbar just installed as the
     * action bar.
     */
    public Toolbar hiddenToolbar;

    public FragmentTabLayout() {
    }


    /**
     * Inflates the layout, installs the toolbar, wires the pager, the search box and the result
     * list, then starts a first search. loadRadios is called before progressBar, emptyLayout and
     * recyclerView are looked up; its answer is delivered later on the main thread, after this
     * method has bound them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lyt_tab, container, false);
        AppBarLayout appBarLayout = view.findViewById(R.id.tab_appbar_layout);
        // The cast requires the app bar's parent to be a CoordinatorLayout, since only its layout
        // params carry a behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayoutBehavior());
        menuIcon = view.findViewById(R.id.toolbar_menu);
        timerIcon = view.findViewById(R.id.toolbar_timer);

        sharedPref = new SharedPref(getActivity());
        sharedPref.setCheckSleepTime();

        tabLayout = view.findViewById(R.id.tabs);

        viewPager = view.findViewById(R.id.viewpager);
        // With tab_count pages and a limit of tab_count, no page is ever destroyed when switching
        // tabs.
        viewPager.setOffscreenPageLimit(tab_count);
        tools = new Tools(getActivity());
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        // Relies on mainActivity already being set by onAttach, which runs before onCreateView.
        mainActivity.setSupportActionBar(toolbar);

        searchResultsLayout = view.findViewById(R.id.abcd);
        searchEditText = view.findViewById(R.id.toolbar_editText);
        searchLayout = view.findViewById(R.id.search_relative);
        searchResultsLayout = view.findViewById(R.id.rrr);
        tabLayoutView = view.findViewById(R.id.tabs);
        hiddenToolbar = view.findViewById(R.id.toolbar);
        hiddenToolbar.setVisibility(View.GONE);
        searchIcon = view.findViewById(R.id.toolbar_search);
        // The results area starts hidden and only appears once the search box holds non-blank
        // text.
        searchResultsLayout.setVisibility(View.GONE);
        // First of three watchers on the box: non-blank text swaps the pager and tabs for the
        // results area, and blank text swaps them back; the toolbar is not shown again in either
        // case.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() != 0) {
                    viewPager.setVisibility(View.GONE);
                    tabLayoutView.setVisibility(View.GONE);
                    hiddenToolbar.setVisibility(View.GONE);
                    searchResultsLayout.setVisibility(View.VISIBLE);

                } else {
                    viewPager.setVisibility(View.VISIBLE);
                    tabLayoutView.setVisibility(View.VISIBLE);
                    searchResultsLayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The child fragment manager makes the tab fragments belong to this fragment, not to the
        // activity.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(0);
        // Tabs are linked to the pager in a posted message, so the link is made after the adapter
        // above is set.
        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager));


        // The timer icon opens AlarmActivity in a new task and shows a short toast.
        timerIcon.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AlarmActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Toast.makeText(mainActivity, "timer", Toast.LENGTH_SHORT).show();
        });

        menuIcon.setOnClickListener(v -> startActivity(new Intent(getActivity(), DrawerActivity.class)));

        radioNames = new ArrayList<>();
        clearIcon = view.findViewById(R.id.toolbar_clear);
        radioList = new ArrayList<>();
        clearIcon.setVisibility(View.GONE);

        // Second watcher: reveals the clear icon for any non-blank text, but never hides it.
        searchEditText.addTextChangedListener(textWatcher);
        // Emptying the text also fires the third watcher below, so clearing starts a new search
        // with a blank name from offset 0.
        clearIcon.setOnClickListener(view1 -> {
            searchEditText.setText("");
            clearIcon.setVisibility(View.GONE);
            timerIcon.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayoutView.setVisibility(View.VISIBLE);
            searchResultsLayout.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        });
        // Showing the clear icon and hiding the timer happens on finger lift; returning false lets
        // the box still handle the touch for focus and cursor.
        searchEditText.setOnTouchListener((view12, motionEvent) -> {
            if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                clearIcon.setVisibility(View.VISIBLE);
                timerIcon.setVisibility(View.GONE);
            }
            return false;
        });

        // First search, with whatever text the box holds at this point.
        loadRadios();

        // Third watcher: every change, including each typed character, restarts at offset 0;
        // loadRadios cancels the earlier request, so typing four letters sends four requests and
        // only the last answer is delivered.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                offset = 0;
                radioList.clear();
                loadRadios();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        progressBar = view.findViewById(R.id.progressBar_fs);
        emptyLayout = view.findViewById(R.id.lyt_empty);
        noNetworkLayout = view.findViewById(R.id.lyt_no_network);


        emptyRetryButton = view.findViewById(R.id.btn_empty_retry);
        failedRetryButton = view.findViewById(R.id.btn_failed_retry);

        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fetch the next page when scrolling up near the first item
                if (dy < 0) {
                    // loading stays true until the answer or an error arrives, so repeated scroll
                    // events cannot request the same offset twice.
                    if (!loading) {
                        // Position 1 is the second row; the check runs only while the list is
                        // moving towards its top.
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 1) {
                            loading = true;
                            // The server skips offset stations: with 20 stations loaded the next page
                            // is asked for with "&offset=20".
                            offset = radioList.size();
                            getData();
                        }
                    }

                }

            }
        });


        // Both retry buttons run the same check and search.
        emptyRetryButton.setOnClickListener(v -> validateSearch());
        failedRetryButton.setOnClickListener(v -> validateSearch());
        // The keyboard is toggled as soon as the view is built, before the user touches the box.
        showKeyboard(getActivity());
        return view;

    }

    /**
     * With a network a blank keyword only shows a toast, and any other hides the no-network layout
     * and searches again; without a network the no-network layout is revealed.
     */
    public final void validateSearch() {
        if (tools.isNetworkAvailable()) {
            String keyword = searchEditText.getText().toString().trim();
            // Trimming makes a keyword of only spaces count as blank.
            if (keyword.equals("")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_search_input), Toast.LENGTH_SHORT).show();
            } else {
                noNetworkLayout.setVisibility(View.GONE);
                // A retry starts again from the first station.
                offset = 0;
                loadRadios();
            }
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created with the fragment, so it already exists when onCreateView attaches it to the search
     * box.
     */
    @NonNull
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() != 0) {
                clearIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    /**
     * Sets the window's soft input mode to always hidden, then hides the keyboard for the focused
     * view if that view has a window token. Any exception, such as a ClassCastException when ctx
     * is not an AppCompatActivity, is printed and swallowed.
     */
    public static void hideKeyboard(@NonNull Context ctx) {
        try {
            ((AppCompatActivity) ctx).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            View focusedView = ((AppCompatActivity) ctx).getCurrentFocus();
            if (focusedView != null && focusedView.getWindowToken() != null) {
                InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(((AppCompatActivity) ctx).getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the keyboard rather than showing it outright: SHOW_FORCED asks for it to appear when
     * hidden, and HIDE_IMPLICIT_ONLY limits hiding to a keyboard that was shown implicitly.
     */
    public static void showKeyboard(@NonNull Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Builds a new adapter over radioList on each call and then updates the empty state.
     */
    public void setAdapterToRecyclerView() {
        radioAdapter = new AdapterRadio(getActivity(), radioList);
        recyclerView.setAdapter(radioAdapter);
        setEmpty();
    }

    /**
     * Hides the progress bar and shows either the list or the empty layout, depending only on
     * whether radioList holds any station.
     */
    public void setEmpty() {
        progressBar.setVisibility(View.GONE);

        if (radioList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // No answer may reach this fragment once it is gone.
        Tools.requestQueue(getActivity()).cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not MainActivity makes this cast throw a ClassCastException.
        mainActivity = (MainActivity) context;
    }

    /**
     * Maps five fixed positions to tab fragments and titles. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the selected page is resumed, and the others stop
     * at started.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(@NonNull FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Must agree with the cases handled in getItem and getPageTitle, which cover positions
            // 0 to 4.
            return tab_count;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentLocal();
                case 1:
                    return new FragmentTopRadio();
                case 2:
                    return new FragmentRecents();
                case 3:
                    return new FragmentFavorite();
                case 4:
                    return new FragmentRadio();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem, so tab labels match their pages.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.tab_local);
                case 1:
                    return getResources().getString(R.string.tab_topradios);
                case 2:
                    return getResources().getString(R.string.tab_recent);
                case 3:
                    return getResources().getString(R.string.tab_fav);
                case 4:
                    return getResources().getString(R.string.tab_all);
            }
            return null;
        }
    }

    /**
     * Requests the page at the current offset and leaves the earlier requests alone. For the
     * keyword "classic rock" at offset 20 the URL ends in
     * "search?name=classic%20rock&offset=20&limit=10". Answers go to onRadioResponse and failures
     * to showConnectionError, both of which clear loading; the tag lets onDestroy cancel it.
     */
    private void getData() {
        String url = Constant.radio_api + "/json/stations/search?name=" + Uri.encode(searchEditText.getText().toString()) + "&offset=" + offset + "&limit=" + noOfrecords;
        Log.e("All Radio", "getData: " + url);
        RequestQueue queue = Tools.requestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> onRadioResponse(response),
                error -> showConnectionError(error));
        stringRequest.setTag(this);
        stringRequest.setRetryPolicy(new RadioRetryPolicy(this));
        queue.add(stringRequest);

    }

    /**
     * Starts a fresh search. The list is emptied and the adapter notified before the request, so
     * old rows vanish at once. The answer empties the list again, parses every station, rebuilds
     * the adapter after each one and ends with setEmpty; a parse failure is only logged, and a
     * network failure only shows a toast.
     */
    public final void loadRadios() {

        radioList.clear();
        if (radioAdapter != null) {
            radioAdapter.notifyDataSetChanged();
        }
        String url = Constant.radio_api + "/json/stations/search?name=" + Uri.encode(searchEditText.getText().toString()) + "&offset=" + offset + "&limit=" + noOfrecords;
        Log.e("All Radio", "getData: " + url);
        RequestQueue queue = Tools.requestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    Log.e("Fragment_radio", "onResponse: " + response);
                    {
                        try {
                            radioList.clear();
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ItemRadio radio = new ItemRadio();
                                // The id is the index within this answer, so it starts at "0"
                                // again on every page.
                                radio.setId(String.valueOf(i));
                                radio.setRadio_id(jsonObject.getString("stationuuid"));
                                radio.setRadio_name(jsonObject.getString("name"));
                                radio.setRadio_image(jsonObject.getString("favicon"));
                                radio.setRadio_url(jsonObject.getString("url"));
                                radioList.add(radio);
                                radioNames.add(jsonObject.getString("name"));
                                // Runs inside the loop, so for ten stations the adapter is rebuilt
                                // ten times, the last time over the full list.
                                setAdapterToRecyclerView();

                                // When the shared list is empty this runs on the first station,
                                // while radioList holds one item: with ten stations found,
                                // item_radio receives only the first, and later rounds see a size
                                // of 1 and skip.
                                if (Constant.item_radio.size() == 0) {
                                    Constant.item_radio.addAll(radioList);
                                    ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                                }

                                // Sets the overflow listener on the adapter just created, so it is
                                // set again after every rebuild.
                                addFavorite();

                                emptyLayout.setVisibility(View.GONE);
                            }
                            // No station found shows the empty layout.
                            setEmpty();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("TAG", "onResponse: " + e.getMessage());

                        }

                    }
                },
                error -> {
                    Log.e("TAG", "onErrorResponse: " + error.getMessage());
                    Toast.makeText(getActivity(),
                            "We Detected slow internet connection !",
                            Toast.LENGTH_SHORT).show();
                });
        stringRequest.setRetryPolicy(new RadioRetryPolicy(this));
        stringRequest.setTag(this);
        // An answer to an earlier keyword must not replace this one's.
        queue.cancelAll(this);
        queue.add(stringRequest);

    }

    /**
     * Parses a further page and hands each station to the existing adapter with radioList.size()
     * as the position; a parse failure is only logged.
     */
    public void onRadioResponse(String response) {
        Log.e("Fragment_radio", "onResponse: " + response);
        // An empty or unreadable page must not stop further pages.
        loading = false;
        {
            try {
                ArrayList<ItemRadio> itemRadios = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Cleared at the start of each round, so every addItem call receives a list of
                    // exactly one station.
                    itemRadios.clear();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemRadio radio = new ItemRadio();
                    radio.setId(String.valueOf(i));
                    radio.setRadio_id(jsonObject.getString("stationuuid"));
                    radio.setRadio_name(jsonObject.getString("name"));
                    radio.setRadio_image(jsonObject.getString("favicon"));
                    radio.setRadio_url(jsonObject.getString("url"));
                    itemRadios.add(radio);
                    if (itemRadios.size() != 0) {
                        Log.e("adapter", "" + itemRadios.size());
                        radioAdapter.addItem(itemRadios, radioList.size());
                    }
                    loading = false;
                    radioNames.add(jsonObject.getString("name"));

                    // Same one-time seeding of the shared station list and activity text as in
                    // loadRadios.
                    if (Constant.item_radio.size() == 0) {
                        Constant.item_radio.addAll(radioList);
                        ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                    }

                    addFavorite();

                    // Any station in the page hides the empty layout; an empty page leaves it as
                    // it was.
                    emptyLayout.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("TAG", "onResponse: " + e.getMessage());

            }

        }
    }

    /**
     * Clearing loading lets the next upward scroll retry the same offset.
     */
    public void showConnectionError(VolleyError error) {
        loading = false;
        Log.e("TAG", "onErrorResponse: " + error.getMessage());
        Toast.makeText(getActivity(),
                "We Detected slow internet connection !",
                Toast.LENGTH_SHORT).show();
    }


    /**
     * Sets the adapter's overflow handler. Each overflow tap builds and shows a popup, then looks
     * the station up in the favorites database and sets the favorite item's title to add or
     * remove; that title, kept in favoriteTitle, decides what a later tap on the item does.
     */
    public void addFavorite() {
        radioAdapter.setOnItemOverflowClickListener((v, obj, position) -> {


            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {

                    case R.id.menu_context_favorite:

                        // The favorite item can be tapped only after the popup is shown, and by
                        // then favoriteTitle and databaseHandler have been set further down in the
                        // overflow handler.
                        if (favoriteTitle.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();


                        } else if (favoriteTitle.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();

                        }
                        return true;

                    case R.id.menu_context_share:
                        // Html.fromHtml turns HTML markup and entities in the name and share text
                        // into plain text; the message is the name, a blank line, the share text,
                        // a blank line and the store page of this package.
                        String title = Html.fromHtml(obj.getRadio_name()).toString();
                        String body = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + body + "\n\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);

                        return true;
                }
                return false;
            });
            popupMenu.show();

            // A handler is created on each overflow tap, before any popup item can be tapped.
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> data = databaseHandler.getFavRow(obj.getRadio_id());

            // No favorite row offers adding; a row whose id matches offers removal; a row with
            // another id leaves both the title and favoriteTitle as they were.
            if (data.size() == 0) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                favoriteTitle = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();

            } else {
                if (data.get(0).getRadio_id().equals(obj.getRadio_id())) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    favoriteTitle = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();

                }

            }

        });
    }


}
