/*
 * Inflates the fragment_favorites layout without attaching it, leaving that to the fragment
 * manager; it holds no state, menu or data loading of its own.
 */
package com.pritevia.fmradiotuner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pritevia.fmradiotuner.R;

public class FragmentFavorites extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }
}
