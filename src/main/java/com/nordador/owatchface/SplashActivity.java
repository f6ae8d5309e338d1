package com.nordador.owatchface;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nordador.owatchface.util.PreferenceUtil;

/**
 * The launcher. A first run opens the tutorial, a later one the main screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Class<?> next = PreferenceUtil.getInstance(this).isFirst() ? TutorialActivity.class : MainActivity2.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
