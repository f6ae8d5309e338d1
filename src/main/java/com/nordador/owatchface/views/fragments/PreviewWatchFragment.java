/*
 * Hosts a PreviewWatchView for one watch type and ties its per-second redraw to the fragment
 * lifecycle. newInstance stores the type in the arguments and onCreate reads it back. onCreateView
 * finds the view, then onResume and onPause start and stop its ticking, so it only runs while the
 * fragment is resumed.
 */
package com.nordador.owatchface.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordador.owatchface.R;
import com.nordador.owatchface.views.PreviewWatchView;

public class PreviewWatchFragment extends Fragment {
    private int watchType;
    private PreviewWatchView previewWatchView;

    public static Fragment newInstance(int watchType) {
        Fragment fragment = new PreviewWatchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("watchType", watchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        watchType = getArguments().getInt("watchType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_preview_watch, container, false);
        previewWatchView = (PreviewWatchView) view.findViewById(R.id.preview);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView runs before onResume, so the view reference is already set here.
        previewWatchView.start(watchType);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping cancels the pending Handler callback, which would otherwise keep reposting
        // after the fragment is paused.
        previewWatchView.stop();
    }
}
