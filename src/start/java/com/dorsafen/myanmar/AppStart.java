/*
 * Starts SplashActivity, then keeps polling the current activity for an Intent it started and
 * builds the activity that Intent names, until one starts nothing within the wait. The view tree
 * of that last screen is walked to print its visible text and empty-field hints to stdout. Its
 * decor view is then drawn into an ARGB bitmap written as target/screen.png, and NATIVE graphics
 * mode makes that drawing render real pixels.
 */
package com.dorsafen.myanmar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches SplashActivity under Robolectric, its host, follows the
 * activities it starts to the screen it stays on, prints that screen's visible text and writes a
 * PNG of it. Not a test; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each new activity is built with the started Intent, so its extras arrive; earlier
        // activities are neither finished nor destroyed by this loop.
        for (Intent next = waitForNext(screen); next != null; next = waitForNext(screen)) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printText(root);

        // createBitmap throws if the decor view has zero width or height, so the screen must
        // already be laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png);
    }

    /** The next activity the screen starts within 4 s (the splash waits 2 s), or null. */
    private static Intent waitForNext(Activity screen) throws InterruptedException {
        // Polls every 50 ms for up to 4000 ms and runs whatever the main looper has queued on each
        // pass. getNextStartedActivity removes the Intent it returns, so each start is followed
        // once.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null)
                return next;
        }
        return null;
    }

    /**
     * A hidden view is skipped along with all its children; Buttons are TextViews, so their labels
     * print too.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0)
                System.out.println("  " + text.getText());
            else if (text instanceof EditText && text.getHint() != null)
                System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
