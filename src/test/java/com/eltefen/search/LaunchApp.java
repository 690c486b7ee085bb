/*
 * Runs the app once outside the assertions: it starts the media site, builds MainActivity and runs
 * the query given as a system property when there is one. It then lets the app run for three
 * seconds, draws the decor view into a PNG and prints each visible non-empty text. The site is
 * stopped in the finally block even when a step throws. printTexts walks the view tree depth first
 * and skips a hidden subtree at once.
 */
package com.eltefen.search;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import site.MediaSite;

/**
 * The start command (README): starts the media-site stand-in, launches MainActivity, runs the
 * search given as -Dquery, saves target/main-screen.png and prints the texts on screen. Its name
 * keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MediaSite site = MediaSite.start();
        try {
            Harness harness = new Harness();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String query = System.getProperty("query");
            if (query != null) activity.results.search(query, activity);
            // A condition that never holds makes runUntil just run the app for three seconds, long
            // enough for results and images to arrive.
            harness.runUntil(() -> false, 3000);
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which the screen qualifiers in
            // Config set.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
            printTexts(screen);
        } finally {
            site.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
