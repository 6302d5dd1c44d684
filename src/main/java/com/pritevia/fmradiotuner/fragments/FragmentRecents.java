/*
 * Lists recently played stations from RecentsDatabaseHandler in a vertical list, and opens the
 * search screen from the menu. The list is read again and a new adapter set in onCreateView,
 * onStart and onResume. db is created in onCreateView, which runs before onStart and onResume, so
 * those callbacks can use it. refreshFragment detaches and reattaches the fragment, which rebuilds
 * the view and reloads the list.
 */
package com.pritevia.fmradiotuner.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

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
import com.pritevia.fmradiotuner.utils.RecentsDatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class FragmentRecents extends Fragment {

    @Nullable
    public RecentsDatabaseHandler db;
    @NonNull
    public List<ItemRadio> radioList = new ArrayList<>();
    @Nullable
    public AdapterRadio adapter;
    public RecyclerView recyclerView;

    public FragmentRecents() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recent_radio, container, false);
        recyclerView = v.findViewById(R.id.recents_recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Created here because onStart and onResume dereference db without a check.
        db = new RecentsDatabaseHandler(getActivity());
        radioList = db.getAllData();
        adapter = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) radioList);
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        if(id ==R.id.search)
        {
            // Like the radio list, this requires a parent fragment. Search is added to the
            // parent's manager, the parent is hidden, and the step goes on the back stack.
            FragmentManager manager = getParentFragment().getFragmentManager();
            Fragment frag = new FragmentSearch();
            frag.setEnterTransition(new Slide(Gravity.BOTTOM));
            frag.setExitTransition(new Slide(Gravity.TOP));
            FragmentTransaction t = manager.beginTransaction();
            t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            t.hide(getParentFragment());
            t.add(R.id.fragment_container, frag, getString(R.string.menu_search));
            t.addToBackStack(getString(R.string.menu_search));
            t.commit();
            return true;
        }
        if(id ==R.id.search) {
            ((MainActivity) getActivity()).openTimeDialog();
        }
        return false;
    }

    @Override
    public void onResume() {
        // A fresh read on each resume lets stations played elsewhere appear. The adapter is
        // replaced rather than notified.
        radioList = db.getAllData();
        adapter = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) radioList);
        recyclerView.setAdapter(adapter);
        super.onResume();
    }

    @Override
    public void onStart() {
        // Runs just before onResume, which reads the database and rebuilds the adapter again.
        radioList = db.getAllData();
        adapter = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) radioList);
        recyclerView.setAdapter(adapter);
        super.onStart();
    }

    public void refreshFragment() {
        // Detach then attach destroys and recreates the view, so onCreateView reloads the list
        // from the database.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

}
