package com.nordador.owatchface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android does: the launcher activity, then each
 * activity that it starts, with the photo services' stand-in server and a watch connected. Each
 * screen's words are printed and its screenshot written to target/screens/. Not a test: run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends Host {
    private int screens;

    @Test
    public void start() throws Exception {
        Host.prepare();
        Host.connectWatch();

        // A first run: the tutorial, each of its four pages, and its last page's button.
        TutorialActivity tutorial = Host.follow(launch(), TutorialActivity.class);
        ViewPager pages = tutorial.findViewById(R.id.viewpager);
        for (int page = 0; page < 4; page++) {
            pages.setCurrentItem(page, false);
            Host.waitFor(() -> true);
            show(tutorial, "Tutorial page " + (page + 1));
        }
        tutorial.findViewById(R.id.tutorial_start).performClick();
        showMain(Host.follow(tutorial, MainActivity2.class));

        // The next start opens the main screen.
        showMain(Host.follow(launch(), MainActivity2.class));
    }

    private Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private void showMain(MainActivity2 main) throws Exception {
        ViewGroup faces = main.findViewById(R.id.preview_viewpager);
        ImageView background = main.findViewById(R.id.preview_background);
        Host.waitFor(() -> Host.draw(main) != null && faces.getChildCount() == 6 && background.getDrawable() != null);
        show(main, "Main screen");
    }

    private void show(Activity activity, String name) throws Exception {
        StringBuilder words = new StringBuilder();
        collectWords(activity.getWindow().getDecorView(), words);
        System.out.println(name + ":" + words);
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, name.replace(' ', '-')));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Host.draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    private void collectWords(View view, StringBuilder words) {
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0) {
            words.append(" [").append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectWords(((ViewGroup) view).getChildAt(i), words);
        }
    }
}
