/*
 * Fragment whose view is the inflated lyt_music_player layout and nothing more; it holds no state
 * and sets up no listeners.
 */
package com.pritevia.fmradiotuner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pritevia.fmradiotuner.R;

public class FragmentMusicPlayer extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_music_player, container, false);
    }
}
