/*
 * Lists the tab screen's page titles and, on a tap, moves that screen's pager to the chosen page
 * and closes itself. It reads the pager from FragmentTabLayout's static field, so the tab screen
 * must already have been created.
 */
package com.pritevia.fmradiotuner.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.fragments.FragmentTabLayout;

import java.util.ArrayList;

/**
 * The menu: the tab screen's tabs; a tap selects one and goes back to the tabs.
 */
public class DrawerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_station);
        // Titles are read once here, so pages added to the pager later only appear when this
        // screen is opened again.
        PagerAdapter tabs = FragmentTabLayout.viewPager.getAdapter();
        ArrayList<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.add(tabs.getPageTitle(i));
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.layout_listview, R.id.list_content, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            FragmentTabLayout.viewPager.setCurrentItem(position);
            // The pager has already moved, so closing this screen uncovers the tab screen on the
            // chosen page.
            finish();
        });
    }
}
