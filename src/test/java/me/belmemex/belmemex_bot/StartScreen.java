/*
 * A single test starts the launcher through Screens.launch with the "demo" subdomain extras. It
 * then hands the window's decor view first to a recursive printer and then to a Canvas over a
 * bitmap of the same size, saved as a full-quality PNG.
 */
package me.belmemex.belmemex_bot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the launcher as Android would, against the stand-in backend, prints
 * what the screen shows and writes it to target/start-screen.png. Surefire leaves it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        MainActivity activity = Screens.launch(MainActivity.class, Screens.interview(MainActivity.class, "demo"));
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The size comes from the layout that setup() performed; native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start-screen.png");
    }

    private static void print(View view) {
        // Returning here skips a hidden view and its whole subtree, so text inside a gone
        // container is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so buttons pass the text check and only get the label
            // added.
            System.out.println((view instanceof Button ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
