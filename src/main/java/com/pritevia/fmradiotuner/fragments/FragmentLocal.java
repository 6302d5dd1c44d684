/*
 * Shows a grid of radio stations for one country, fetched as JSON from Constant.radio_api through
 * the shared Volley queue from Tools. The country comes from the "con" preference, falls back to
 * "Belarus", or is picked from a searchable list of country names fetched from the same API.
 * reloadData runs on every onResume, on retry and on swipe. It clears radioList, then sends the
 * reverse-geocode, country-list and station requests together, whose answers arrive in no set
 * order. Because the geocode answer writes "con" only when it arrives, the country it finds is
 * read by a later reload. Every request is tagged with the fragment, and item overflow menus add
 * or remove favorites through DatabaseHandler or share a station.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.adapters.AdapterRadio;
import com.pritevia.fmradiotuner.models.ItemRadio;
import com.pritevia.fmradiotuner.utils.Constant;
import com.pritevia.fmradiotuner.utils.DatabaseHandler;
import com.pritevia.fmradiotuner.utils.Tools;

import app.radio.search.text.SearchTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLocal extends Fragment {

    /**
     * Backing list of the station adapter; cleared before each load and refilled from the station
     * answer.
     */
    public ArrayList<ItemRadio> radioList;
    public RecyclerView recyclerView;
    /**
     * Null until the first station answer arrives, which is why the swipe and refreshFragment
     * paths test it before notifying.
     */
    @Nullable
    public AdapterRadio adapterRadio;
    public View emptyView;
    public View noNetworkView;
    public Button emptyRetryButton;
    public Button failedRetryButton;
    public ShimmerFrameLayout shimmerContainer;
    public RelativeLayout contentLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Distinct country names shown by the picker; filled by loadCountries and handed to the
     * ArrayAdapter built each time the picker opens.
     */
    public ArrayList<String> countryNames;
    public RelativeLayout selectCountryLayout;
    public Button selectCountryButton;
    public EditText searchEditText;
    @Nullable
    public DatabaseHandler databaseHandler;
    /**
     * Country name put into the station URL; set from "con", from the picker, or from a geocode
     * answer.
     */
    @Nullable
    public String country;
    public RelativeLayout localParentLayout;

    /**
     * onCreateView does its first load only while loadPending is true and dataLoaded false;
     * nothing in this class sets loadPending to true.
     */
    @NonNull
    public Boolean loadPending = false;
    @NonNull public Boolean dataLoaded = false;

    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Read from the "state" preference in reloadData and only logged here.
     */
    @Nullable
    public String state;

    /**
     * Title given to the favorite item when the popup last opened; the click handler compares it
     * to choose between adding and removing.
     */
    @Nullable public CharSequence favoriteActionTitle = null;

    /**
     * Clears the list, shows the shimmer and requests every station of the given country; each
     * JSON object becomes an ItemRadio.
     */
    public final void loadStationsByCountry(@NonNull String country){
        radioList.clear();
        setLoading(true);

        Log.d("Radio_state", state);

        String address = Constant.radio_api + "/json/stations/bycountry/" + country;
        // Spaces are the only characters escaped, e.g. "United States" becomes "United%20States".
        String url = address.replaceAll(" ", "%20");

        Log.d("Radio_state_temp", url);

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
          url,
          response -> {
              // Each answer replaces the list, so two loads in flight do not list a station twice.
              radioList.clear();
              for (int i = 0; i < response.length(); i++) {
                  try {
                      JSONObject item = response.getJSONObject(i);
                      ItemRadio singleItem = new ItemRadio();
                      // The id is the station's position in this answer; the API's own identifier
                      // goes into radio_id.
                      singleItem.setId(String.valueOf(i));
                      singleItem.setRadio_id(item.getString("stationuuid"));
                      singleItem.setRadio_name(item.getString("name"));
                      singleItem.setRadio_image(item.getString("favicon"));
                      singleItem.setRadio_url(item.getString("url"));
                      radioList.add(singleItem);
                      // The adapter is rebuilt over radioList for each parsed station, so
                      // addFavorite below always binds its listener to the adapter now attached.
                      adapterRadio = new AdapterRadio(getActivity(), radioList);
                      recyclerView.setAdapter(adapterRadio);

                      // On the first station of the first answer radioList holds one item, so
                      // Constant.item_radio is seeded with that station alone and passed to
                      // MainActivity; later entries see size 1 and skip this.
                      if (Constant.item_radio.size() == 0) {
                          Constant.item_radio.addAll(radioList);
                          ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                      }
                      addFavorite();
                      emptyView.setVisibility(View.GONE);
                  } catch (JSONException e) {
                      e.printStackTrace();
                      setLoading(false);
                  }

              }
              Log.d("Response:", String.valueOf(response));
              setLoading(false);
          },
          error -> {
              Log.e("Volley", error.toString());
              setLoading(false);
              emptyView.setVisibility(View.VISIBLE);
          }
        );
        // The tag lets onDestroy cancel this request.
        jsonArrayRequest.setTag(this);
        RequestQueue requestQueue = Tools.requestQueue(getActivity());
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Fetches every country name, adding them to countryNames; an empty name is stored as "other".
     */
    public final void loadCountries(){
        countryNames.clear();
        radioList.clear();
        setLoading(true);

        String url = Constant.radio_api + "/json/countries";

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
          url,
          response -> {
              for (int i = 0; i < response.length(); i++) {
                  try {
                      JSONObject item = response.getJSONObject(i);
                      if (!item.getString("name").equals("")){
                          countryNames.add(item.getString("name"));
                      } else {
                          countryNames.add("other");
                      }
                      // Rebuilding through a HashSet after each entry drops duplicates, e.g. two
                      // nameless entries collapse into one "other", but leaves countryNames in
                      // hash order rather than answer order.
                      HashSet<String> hashSet = new HashSet<>();
                      hashSet.addAll(countryNames);
                      countryNames.clear();
                      countryNames.addAll(hashSet);
                      emptyView.setVisibility(View.GONE);


                  } catch (JSONException e) {
                      e.printStackTrace();
                      setLoading(false);
                  }

              }
              Log.d("Response:", String.valueOf(response));
              setLoading(false);
          },
          error -> {
              Log.e("Volley", error.toString());
              setLoading(false);
              emptyView.setVisibility(View.VISIBLE);
          }
        );
        jsonArrayRequest.setTag(this);
        RequestQueue requestQueue = Tools.requestQueue(getActivity());
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Looks up the country for the "Lat"/"Lng" pair stored in preferences and saves its long_name
     * under "con". Missing coordinates are sent as empty strings.
     */
    public final void loadCountryFromLocation(){
        // The stored coordinates are joined as lat,lng, e.g. Lat "53.9" and Lng "27.56" give
        // latlng=53.9,27.56.
        String url=Constant.geocode_api + "/maps/api/geocode/json?key=YOUR_GOOGLE_MAPS_API_KEY&latlng="+ sharedPreferences.getString("Lat","") +","+sharedPreferences.getString("Lng","")+"&sensor=false";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            Log.d("OrderDetails", response);

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray results = jsonObject.getJSONArray("results");
                Log.d("json_result", String.valueOf(results));
                // No result, or no address component of type "country", makes getJSONObject
                // throw JSONException, which is logged and leaves country unchanged.
                JSONObject firstResult = results.getJSONObject(0);
                JSONArray addressComponents = firstResult.getJSONArray("address_components");
                Log.d("json_address_component", String.valueOf(addressComponents));
                int countryIndex = 0;
                // Matching the quoted word against the JSON text of "types" finds a component
                // whose list holds exactly "country", e.g. ["country","political"].
                while (!addressComponents.getJSONObject(countryIndex).getJSONArray("types").toString().contains("\"country\"")) {
                    countryIndex++;
                }
                JSONObject countryComponent = addressComponents.getJSONObject(countryIndex);
                Log.d("json_country", String.valueOf(countryComponent));
                country = countryComponent.getString("long_name");
                Log.d("country", country);
                prefsEditor.putString("con", country);
                // commit writes the preference at once, so the next reloadData or onCreateView
                // reads the new country from "con".
                prefsEditor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            VolleyLog.d("Error", "Error: " + error.getMessage());
            Log.d("vollyError", String.valueOf(error));
        }) {
            @Override
            @NonNull
            public Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                return  params;
            }
        };

        stringRequest.setTag(this);
        RequestQueue requestQueue = Tools.requestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Restarts the whole load: geocode lookup, preference reads, country list and stations for the
     * chosen country.
     */
    public final void reloadData() {
        radioList.clear();
        loadCountryFromLocation();

        // A stored empty "state" leaves the field as it was; a missing key yields "Minsk".
        if (!Objects.equals(sharedPreferences.getString("state", "Minsk"), ""))
        {
            state = sharedPreferences.getString("state", "Minsk");
        }


        Log.d("sh_state", Objects.requireNonNull(sharedPreferences.getString("state", "")));

        // A missing key yields "Belarus" through the default, and a stored empty string is
        // replaced by "Belarus" as well.
        if (!Objects.equals(sharedPreferences.getString("con", "Belarus"), ""))
        {
            country = sharedPreferences.getString("con", "Belarus");
        } else {
            country = "Belarus";
        }
        selectCountryButton.setText(country);
        loadCountries();

        // The button text was just set to country, so both branches request the same name.
        if(!selectCountryButton.getText().toString().equals("Select country...")){
            loadStationsByCountry(selectCountryButton.getText().toString());
        } else {
            loadStationsByCountry(country);
        }

    }

    /**
     * Swaps between the shimmer placeholder with the refresh spinner and the content layout; true
     * hides content, false shows it.
     */
    public final void setLoading(final boolean isLoading) {
        if (isLoading) {
            swipeRefreshLayout.setRefreshing(true);
            contentLayout.setVisibility(View.GONE);
            shimmerContainer.setVisibility(View.VISIBLE);
            shimmerContainer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            contentLayout.setVisibility(View.VISIBLE);
            shimmerContainer.setVisibility(View.GONE);
            shimmerContainer.stopShimmer();
        }
    }

    /**
     * Needs adapterRadio to be set, which is why it is called right after each new adapter is
     * attached.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener((v, rm, position) -> {
            PopupMenu menu = new PopupMenu(getActivity(), v);
            menu.getMenuInflater().inflate(R.menu.menu_popup, menu.getMenu());
            menu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_context_favorite:
                        // The choice rests on the title set when this popup was opened, so a
                        // station already stored is removed and any other is added.
                        if (favoriteActionTitle.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(
                                    rm.getRadio_id(),
                                    rm.getRadio_name(),
                                    rm.getRadio_image(),
                                    rm.getRadio_url(),
                                    rm.getCategory_name()
                            ));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        } else if (favoriteActionTitle.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(rm.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    case R.id.menu_context_share:
                        // Html.fromHtml turns markup and entities into plain text, e.g. "Rock
                        // &amp; Pop" becomes "Rock & Pop".
                        String title_share = Html.fromHtml(rm.getRadio_name()).toString();
                        String body_share = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The shared text is the station name, a blank line, the share_content
                        // string, a blank line, then a store link built from this app's package
                        // name.
                        intent.putExtra(Intent.EXTRA_TEXT, title_share + "\n\n" + body_share + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        intent.setType("text/plain");
                        startActivity(intent);
                        return true;

                    default:
                }
                return false;
            });
            menu.show();
            // The menu is shown first; its favorite title is then set from the database lookup
            // below.
            databaseHandler = new DatabaseHandler(getActivity());

            //FOR CHECKING ALREADY FAVORITED OR NOT
            List<ItemRadio> fav = databaseHandler.getFavRow(rm.getRadio_id());
            // An empty result marks the station as not yet a favorite; a first row with the same
            // radio_id marks it as stored.
            if (fav.size() == 0) {
                //IF FAV LIST IS EMPTY CHANGE OPTION MENU TITLE TO ADD FAVORITE
                menu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                favoriteActionTitle = menu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else if (fav.get(0).getRadio_id().equals(rm.getRadio_id())) {
                //IF ITEM IS FOUND IN FAVORITE CHANGE OPTION MENU TITLE TO REMOVE FAVORITE
                menu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                favoriteActionTitle = menu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
        });
    }

    /**
     * Drops one column on small screens unless only one is asked for, then multiplies by 1.5 in
     * landscape and truncates, e.g. 3 on a small landscape screen gives 2, then 3.
     */
    public int calculateNumberOfColumns(int gridColCount) {
        if (Objects.equals(getScreenSizeCategory(), "small") && gridColCount != 1) {
            gridColCount--;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridColCount = (int) (gridColCount * 1.5);
        }
        return gridColCount;
    }

    @NonNull
    public String getScreenOrientation(){
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE)
            return "landscape";
        else if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT)
            return "portrait";
        else
            return "undefined";
    }

    @NonNull
    public String getScreenSizeCategory(){
        // Masking keeps only the size bits of screenLayout; a size not listed gives "undefined".
        switch(getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK){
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
        // Clearing first keeps entries of other fragments from staying beside the inflated search
        // action.
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views, opens the "sh_latlng" preferences, sets up the grid and the listeners, and
        // runs the first load when loadPending asks for it.
        View root_view = inflater.inflate(R.layout.fragment_local, container, false);

        localParentLayout = root_view.findViewById(R.id.local_lyt_parent);
        selectCountryLayout = root_view.findViewById(R.id.relative_select_country);
        countryNames = new ArrayList<>();
        searchEditText = root_view.findViewById(R.id.text);
        radioList = new ArrayList<>();
        selectCountryButton = root_view.findViewById(R.id.local_select_btn);

        shimmerContainer = root_view.findViewById(R.id.local_shimmer_view_container);
        contentLayout = root_view.findViewById(R.id.local_lyt_content);
        swipeRefreshLayout = root_view.findViewById(R.id.local_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange,R.color.green,R.color.blue);

        // "sh_latlng" holds Lat, Lng, state and con.
        sharedPreferences = getActivity().getSharedPreferences("sh_latlng", Context.MODE_PRIVATE);
        prefsEditor = sharedPreferences.edit();


        emptyView = root_view.findViewById(R.id.local_lyt_empty);
        noNetworkView = root_view.findViewById(R.id.local_lyt_no_network);
        emptyRetryButton = root_view.findViewById(R.id.btn_empty_retry);
        failedRetryButton = root_view.findViewById(R.id.btn_failed_retry);
        recyclerView = root_view.findViewById(R.id.local_recyclerView);
        // With a base of 1 the result is always 1: small screens keep 1 and landscape gives (int)
        // 1.5 = 1.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), calculateNumberOfColumns(1));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Runs the same steps as reloadData minus the "state" read, then sets dataLoaded so a
        // later view creation skips this block.
        if (loadPending && !dataLoaded) {
            loadCountryFromLocation();
            if (!Objects.equals(sharedPreferences.getString("con", "Belarus"), ""))
            {
                country = sharedPreferences.getString("con", "Belarus");
            } else {
                country = "Belarus";
            }
            loadCountries();
            selectCountryButton.setText(country);
            if(!selectCountryButton.getText().toString().equals("Select country...")){
                loadStationsByCountry(selectCountryButton.getText().toString());
            } else {
                loadStationsByCountry(country);
            }
            dataLoaded = true;
        }

        emptyRetryButton.setOnClickListener(v -> reloadData());

        failedRetryButton.setOnClickListener(v -> reloadData());

        // Opening the picker hides the country button and disables pull-to-refresh until a country
        // is picked or the clear button closes it.
        selectCountryButton.setOnClickListener(view -> {
            swipeRefreshLayout.setEnabled(false);
            EditText text = root_view.findViewById(R.id.text);
            selectCountryLayout.setVisibility(View.VISIBLE);
            selectCountryButton.setVisibility(View.GONE);
            Button clearButton = root_view.findViewById(R.id.btn_clear);
            // Closing restores the button, hides the keyboard, re-enables refresh and empties the
            // search field.
            clearButton.setOnClickListener(view1 -> {
                selectCountryLayout.setVisibility(View.GONE);
                selectCountryButton.setVisibility(View.VISIBLE);
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(text.getWindowToken(), 0);
                swipeRefreshLayout.setEnabled(true);
                text.setText("");
            });
            ListView listView = root_view.findViewById(R.id.local_listview);
            listView.setDivider(null);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A new ArrayAdapter over countryNames is built on each opening, so the list reflects
            // the latest country answer.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.layout_listview, R.id.list_content, countryNames);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((adapterView, view12, i, l) -> {
                // The assignment inside the call stores the picked name in country before its
                // stations are requested.
                loadStationsByCountry(country=String.valueOf(adapterView.getItemAtPosition(i)));
                selectCountryButton.setText(String.valueOf(adapterView.getItemAtPosition(i)));
                selectCountryLayout.setVisibility(View.GONE);
                selectCountryButton.setVisibility(View.VISIBLE);
                text.setText("");
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(text.getWindowToken(), 0);
                swipeRefreshLayout.setEnabled(true);
            });
            // Typed text is handed to SearchTextWatcher together with this adapter; a new watcher
            // is added on each opening.
            text.addTextChangedListener(new SearchTextWatcher(this, adapter));
         });


        // The shimmer shows at once, and the reload runs 2000 ms later on the main thread through
        // the Handler.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            setLoading(true);
            new Handler().postDelayed(() -> {
                reloadData();
                if (adapterRadio != null) {
                    adapterRadio.notifyDataSetChanged();
                    adapterRadio.notifyItemRangeInserted(0, radioList.size());
                }
            }, 2000);
         });
        setHasOptionsMenu(true);
        return root_view;

    }

    @Override
    public void onDestroy() {
        // No answer may reach this fragment once it is gone.
        Tools.requestQueue(getActivity()).cancelAll(this);
        // Hides the shimmer and shows the content so no animation keeps running after the fragment
        // goes.
        setLoading(false);
        shimmerContainer.stopShimmer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.search) {
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();
            Fragment fragment = new FragmentSearch();
            fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
            fragment.setExitTransition(new Slide(Gravity.TOP));
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.hide(getParentFragment());
            ft.add(R.id.fragment_container, fragment, getString(R.string.menu_search));
            ft.addToBackStack(getString(R.string.menu_search));
            ft.commit();
            return true;
        } else if(item.getItemId() == R.id.search) {
            ((MainActivity) getActivity()).openTimeDialog();
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        radioList.clear();
        reloadData();
    }

    /**
     * Public entry point for reloading from outside; it notifies the adapter only if one has been
     * attached.
     */
    public void refreshFragment() {
            reloadData();
            if (adapterRadio != null) {
                adapterRadio.notifyDataSetChanged();
                adapterRadio.notifyItemRangeInserted(0, radioList.size());
            }
    }

}
