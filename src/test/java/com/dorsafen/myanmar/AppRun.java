package com.dorsafen.myanmar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app under Robolectric the way a user does, against the backend stand-in.
 */
final class AppRun {

    /**
     * Only static helpers; never instantiated.
     */
    private AppRun() {
    }

    /** Runs the main looper until the condition holds, letting AsyncTasks and timers finish. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The condition is checked before the time limit, so it always gets at least one check.
        // Past 15 s the assertion fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Running the main looper delivers results such as an AsyncTask's onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, and starts that one. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // A one-element array because the lambda can only capture effectively final locals.
        // getNextStartedActivity removes the intent it returns, so the first non-null one must be
        // kept.
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The failure message names the activity that was actually started.
        assertTrue("started " + started[0].getComponent().getClassName(),
                started[0].getComponent().getClassName().equals(expected.getName()));
        // The activity is built from the started intent, so its extras reach it.
        return (T) Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The message of the alert shown last, once one is showing. */
    static String alert() {
        // The app's alerts are support AlertDialogs; its progress dialogs are not.
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the alert shown last with its positive button. */
    static void confirm() {
        // Waits until an alert is showing before pressing its button.
        AppRun.alert();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The schemes ("http", "https") of the requests for the path that the backend stand-in logged so far. */
    static Set<String> schemes(String path) {
        // Each matching log line yields the text between its leading "[" and the first "]". A line
        // starting "[https] " and containing " /reset_password.php " adds "https". The path must
        // have a space on both sides to match.
        Set<String> found = new TreeSet<>();
        try {
            for (String line : Files.readAllLines(Paths.get("target/backend.log")))
                if (line.startsWith("[") && line.contains(" " + path + " "))
                    found.add(line.substring(1, line.indexOf(']')));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return found;
    }

    /** Waits for the path to be asked for over https, and checks it never went over plain http. */
    static void sentOverHttpsOnly(String path) {
        waitFor(path + " over https", () -> schemes(path).contains("https"));
        // Set membership is exact, so "https" does not count as "http".
        assertTrue(path + " went over plain http", !schemes(path).contains("http"));
    }

    /** The fragment shown in HomeAcivity's container. */
    static Fragment shown(Activity home) {
        waitFor("a fragment", () -> home.getFragmentManager().findFragmentById(R.id.content_frame) != null);
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** From SplashActivity, signs in with a stored account and accepts the disclaimer. */
    static HomeAcivity signIn(String email, String password) {
        // This assumes no stored login, so the splash leads to sign-in.
        SignInActivity signIn = signInScreen();
        type(signIn, R.id.signin_email, email);
        type(signIn, R.id.signin_password, password);
        click(signIn, R.id.signin_button);
        Disclaimer disclaimer = next(signIn, Disclaimer.class);
        // Checking the disclaimer box is what moves on to HomeAcivity.
        click(disclaimer, R.id.disclaimer_check);
        return next(disclaimer, HomeAcivity.class);
    }

    /** From SplashActivity with no stored login. */
    static SignInActivity signInScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, SignInActivity.class);
    }

    /** Opens one entry of the home menu and returns the fragment it shows. */
    static Fragment open(HomeAcivity home, int entry) {
        Fragment main = shown(home);
        View view = main.getView().findViewById(entry);
        assertNotNull(view);
        // performClick returns false when the view has no click listener, so this fails on an
        // entry that was never bound.
        assertTrue(view.performClick());
        // Compares by identity; sectionFor always makes a new fragment, so any opened section
        // differs from the menu.
        waitFor("section", () -> home.getFragmentManager().findFragmentById(R.id.content_frame) != main);
        return shown(home);
    }
}
