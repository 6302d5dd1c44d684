/*
 * Shows the favorite radio stations stored through DatabaseHandler as a vertical list, with a
 * placeholder layout when there are none. Both onStart and onResume reload every row, build a new
 * AdapterRadio over it and call addFavorite to attach the overflow-popup listener. When a popup
 * opens, the station's favorite row is looked up to title its first entry as "set" or "unset", and
 * that title is kept in favoriteMenuTitle. Clicking the entry compares against the stored title to
 * add or remove the favorite, and a removal refreshes the whole fragment.
 */
package com.pritevia.fmradiotuner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;

import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.adapters.AdapterRadio;
import com.pritevia.fmradiotuner.models.ItemRadio;
import com.pritevia.fmradiotuner.utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavorite extends Fragment {
    public View rootView;
    /**
     * Replaced wholesale on each reload; it is cast to ArrayList for the adapter, so getAllData
     * must return an ArrayList or the cast throws.
     */
    @NonNull
    public List<ItemRadio> radioList = new ArrayList<>();
    /**
     * Null until onCreateView; addFavorite dereferences it, so it may only be called after an
     * adapter is set.
     */
    @Nullable
    public AdapterRadio adapter;
    public LinearLayout noFavoriteLayout;
    @Nullable
    public DatabaseHandler databaseHandler;

    public RecyclerView recyclerView;

    /**
     * Written when a popup opens and read when one of its items is clicked; stays null until the
     * first popup has been shown.
     */
    @Nullable
    public CharSequence favoriteMenuTitle = null;

    /**
     * Each new adapter starts without this listener, so the call follows every adapter creation in
     * onStart and onResume.
     */
    public void addFavorite(){
        adapter.setOnItemOverflowClickListener((v, obj, position) -> {
            final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_context_favorite:
                        // The action follows the title chosen when the popup opened, not the
                        // database state at the moment of the click.
                        if (favoriteMenuTitle.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                        } else if (favoriteMenuTitle.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                            // Detaching and reattaching runs onCreateView again, which reloads the
                            // list without the removed station.
                            refreshFragment();
                            adapter.notifyDataSetChanged();
                        }
                        return true;

                    case R.id.menu_context_share:
                        String title = Html.fromHtml(obj.getRadio_name()).toString();
                        String body = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Share text is the plain station name, a blank line, the share message, a
                        // blank line, then a store link built from this app's package name.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + body + "\n\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        return true;

                    default:
                }
                // Unhandled item ids return false so other handlers can still take them.
                return false;
            });
            popupMenu.show();
            // After show(), the station's rows are looked up: no rows gives the set option, and a
            // first row with the same id gives the unset option. Any other result leaves both the
            // title and favoriteMenuTitle unchanged.
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> favoriteRows = databaseHandler.getFavRow(obj.getRadio_id());
            if (favoriteRows.size() == 0){
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                favoriteMenuTitle = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else if (favoriteRows.get(0).getRadio_id().equals(obj.getRadio_id())) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                favoriteMenuTitle = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }

        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Drops items contributed by the activity or other fragments, so only the search action is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        noFavoriteLayout = rootView.findViewById(R.id.lyt_no_favorite);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        databaseHandler = new DatabaseHandler(getActivity());
        radioList = databaseHandler.getAllData();
        adapter = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) radioList);
        recyclerView.setAdapter(adapter);
        // With zero favorites the placeholder is shown; otherwise INVISIBLE hides it but keeps its
        // space in the layout.
        if (radioList.size() == 0) {
            noFavoriteLayout.setVisibility(View.VISIBLE);
        } else {
            noFavoriteLayout.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {

            // Uses the parent fragment's manager so the search screen covers the parent inside
            // fragment_container. The tag and back-stack name are both menu_search, so Back pops
            // it and shows the parent again.
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();
            Fragment fragment = new FragmentSearch();
            // The search screen enters from the bottom and exits toward the top.
            fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
            fragment.setExitTransition(new Slide(Gravity.TOP));
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.hide(getParentFragment());
            transaction.add(R.id.fragment_container, fragment, getString(R.string.menu_search));
            transaction.addToBackStack(getString(R.string.menu_search));
            transaction.commit();
            return true;
        }


        if (id == R.id.search) {
            ((MainActivity) getActivity()).openTimeDialog();
        }
        return false;
    }

    @Override
    public void onResume() {

        // Repeating the load here makes favorites changed on another screen appear when the user
        // returns.
        radioList = databaseHandler.getAllData();
        adapter = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) radioList);
        recyclerView.setAdapter(adapter);
       addFavorite();
        if (radioList.size() == 0) {
            noFavoriteLayout.setVisibility(View.VISIBLE);
        } else {
            noFavoriteLayout.setVisibility(View.INVISIBLE);
        }


        super.onResume();
    }

    @Override
    public void onStart() {
        // onStart precedes onResume, so on a normal start the list is loaded and bound twice.
        radioList = databaseHandler.getAllData();
        adapter = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) radioList);
        recyclerView.setAdapter(adapter);
        addFavorite();
        if (radioList.size() == 0) {
            noFavoriteLayout.setVisibility(View.VISIBLE);
        } else {
            noFavoriteLayout.setVisibility(View.INVISIBLE);
        }


        super.onStart();
    }

    /**
     * commitNow applies each transaction synchronously, so the view is recreated before this
     * method returns; the fragment must be attached to a manager.
     */
    public void refreshFragment() {
        // Two transactions: a detach and attach in one no longer recreate the view.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().detach(this).commitNow();
        fragmentManager.beginTransaction().attach(this).commitNow();
    }
}
