package com.nordador.owatchface.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordador.owatchface.MainActivity2;
import com.nordador.owatchface.R;
import com.nordador.owatchface.util.PreferenceUtil;

/**
 * The last page. Its button ends the first run: the tutorial is marked done, the main screen
 * opens and the tutorial closes.
 */
public class Tutorial4Fragment extends BaseTutorialFragment {

    public static BaseTutorialFragment newInstance() {
        Tutorial4Fragment fragment = new Tutorial4Fragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial4, container, false);
        view.findViewById(R.id.tutorial_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance(getActivity()).setTutorial(false);
                Intent intent = new Intent(getActivity(), MainActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });

        return view;
    }

    // This page has nothing that plays, so reset, start and stop have nothing to do.
    @Override
    public void reset() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
