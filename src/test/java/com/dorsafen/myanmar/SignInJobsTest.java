/*
 * Walks the account flows through AppRun helpers: splash routing, sign-in and its refusals,
 * first-time profile completion, password reset, logout and the home menu. The saved login is read
 * back with SplashActivity.getLoggedInUser, and an email of logout there means no user is stored.
 * Several tests rely on the seeded server accounts: member (id 2), pending, newbie (id 4), zaw and
 * admin. The reset test also reads the code the server mails from a file under target/mail.
 */
package com.dorsafen.myanmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash routing, sign-in, password reset, profile, home and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Test
    public void signedOutStartShowsTheSplashThenSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.view.ViewGroup content = (android.view.ViewGroup) splash.findViewById(android.R.id.content);
        // The title is the first child of the first child of the content view, and the splash then
        // moves on to sign-in because no login is saved.
        assertEquals("Medical Exchange", ((android.widget.TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
        AppRun.next(splash, SignInActivity.class);
    }

    @Test
    public void savedLoginStartsAtHome() {
        // Saving a registered login before the splash starts makes it skip sign-in and open Home
        // on the main menu.
        new SplashActivity().setRegister("member@example.com", 2, 0, "Mya Member", "", "Female", "Cardiology", "Yangon",
                "09", "GP", "1", 1, "", "", RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppRun.shown(AppRun.next(splash, HomeAcivity.class)) instanceof MainFragment);
    }

    @Test
    public void registeredMemberSignsInToHome() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        assertTrue(AppRun.shown(home) instanceof MainFragment);
        assertEquals(2, new SplashActivity().getLoggedInUser(home).getUserId());
        assertEquals("Cardiology", new SplashActivity().getLoggedInUser(home).getSpeciality());
        // A successful sign-in starts the background check service.
        assertEquals(BackgroundBroadcastService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() {
        SignInActivity signIn = AppRun.signInScreen();
        AppRun.type(signIn, R.id.signin_email, "member@example.com");
        AppRun.type(signIn, R.id.signin_password, "wrong");
        AppRun.click(signIn, R.id.signin_button);
        assertEquals("Wrong Email or Password", AppRun.alert());
        // The refused sign-in leaves no user stored.
        assertEquals("logout", new SplashActivity().getLoggedInUser(signIn).getUserEmail());
    }

    @Test
    public void shortEmailIsNotSent() {
        SignInActivity signIn = AppRun.signInScreen();
        // The email is checked before the password and before anything is sent; a valid email with
        // an empty password gets the password alert.
        AppRun.type(signIn, R.id.signin_email, "a@b.c");
        AppRun.click(signIn, R.id.signin_button);
        assertEquals("Enter Email Correctly", AppRun.alert());
        AppRun.type(signIn, R.id.signin_email, "member@example.com");
        AppRun.click(signIn, R.id.signin_button);
        assertEquals("Enter Password Correctly", AppRun.alert());
    }

    @Test
    public void pendingAccountWaitsForApprovalWithoutLogin() {
        SignInActivity signIn = AppRun.signInScreen();
        AppRun.type(signIn, R.id.signin_email, "pending@example.com");
        AppRun.type(signIn, R.id.signin_password, "pending123");
        AppRun.click(signIn, R.id.signin_button);
        // An account that is still pending goes to the approval screen and is not saved as logged
        // in.
        AppRun.next(signIn, AdminAprovalActivity.class);
        assertEquals("logout", new SplashActivity().getLoggedInUser(signIn).getUserEmail());
    }

    @Test
    public void unregisteredMemberCompletesProfileThenGoesHome() {
        SignInActivity signIn = AppRun.signInScreen();
        AppRun.type(signIn, R.id.signin_email, "newbie@example.com");
        AppRun.type(signIn, R.id.signin_password, "newbie123");
        AppRun.click(signIn, R.id.signin_button);
        Disclaimer disclaimer = AppRun.next(signIn, Disclaimer.class);
        AppRun.click(disclaimer, R.id.disclaimer_check);
        EditProfileActivity profile = AppRun.next(disclaimer, EditProfileActivity.class);

        // The first save with no speciality is refused; after one is typed, the profile is saved
        // and Home opens.
        AppRun.click(profile, R.id.profile_save);
        assertEquals("Enter Speciality", AppRun.alert());
        AppRun.type(profile, R.id.profile_specialty, "Dermatology");
        AppRun.click(profile, R.id.profile_save);
        HomeAcivity home = AppRun.next(profile, HomeAcivity.class);

        User stored = new SplashActivity().getLoggedInUser(home);
        assertEquals("Dermatology", stored.getSpeciality());
        assertEquals(4, stored.getUserId());
        // Completing the profile stores the user with id 4 and sets register to 1.
        assertEquals("1", android.preference.PreferenceManager.getDefaultSharedPreferences(home).getString("register", ""));
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        SignInActivity signIn = AppRun.signInScreen();
        AppRun.click(signIn, R.id.forgot_password_link);
        ForgotPassActivity forgot = AppRun.next(signIn, ForgotPassActivity.class);
        AppRun.type(forgot, R.id.reset_email, "zaw@example.com");
        AppRun.click(forgot, R.id.submitReset);
        ResetCodeActivity reset = AppRun.next(forgot, ResetCodeActivity.class);
        // the server makes, mails and checks the code: the app never holds it
        assertNull(reset.getIntent().getStringExtra("code"));
        // The mailed message is reduced to its digits to recover the code the server issued.
        String code = new String(Files.readAllBytes(Paths.get("target/mail/zaw@example.com")), "UTF-8").replaceAll("\\D", "");

        // Types a code that surely differs from the real one, so the first submit must fail with
        // Wrong Code.
        AppRun.type(reset, R.id.reset_code, "000000".equals(code) ? "111111" : "000000");
        AppRun.type(reset, R.id.reset_new_password, "fresh-pass");
        AppRun.click(reset, R.id.submitNewPassword);
        assertEquals("Wrong Code", AppRun.alert());
        AppRun.type(reset, R.id.reset_code, code);
        AppRun.click(reset, R.id.submitNewPassword);
        SignInActivity again = AppRun.next(reset, SignInActivity.class);
        // Both reset requests must have gone out over HTTPS only.
        AppRun.sentOverHttpsOnly("/send_reset_mail.php");
        AppRun.sentOverHttpsOnly("/reset_password.php");

        AppRun.type(again, R.id.signin_email, "zaw@example.com");
        AppRun.type(again, R.id.signin_password, "zaw123");
        AppRun.click(again, R.id.signin_button);
        // The old password is refused and the new one is accepted; zaw then lands on the
        // Disclaimer, the same step an unregistered account reaches.
        assertEquals("Wrong Email or Password", AppRun.alert());
        AppRun.type(again, R.id.signin_password, "fresh-pass");
        AppRun.click(again, R.id.signin_button);
        AppRun.next(again, Disclaimer.class);
    }

    @Test
    public void unknownEmailGetsNoResetCode() {
        SignInActivity signIn = AppRun.signInScreen();
        AppRun.click(signIn, R.id.forgot_password_link);
        ForgotPassActivity forgot = AppRun.next(signIn, ForgotPassActivity.class);
        AppRun.type(forgot, R.id.reset_email, "nobody@example.com");
        AppRun.click(forgot, R.id.submitReset);
        // An unknown email is refused with an alert instead of opening the code screen.
        assertEquals("This email is not Exist", AppRun.alert());
    }

    @Test
    public void logoutClearsTheLoginAndStopsTheChecks() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        AppRun.open(home, R.id.menu_learning);
        Fragment learning = AppRun.shown(home);
        // Logout is reached from the video screen's footer, not from Home itself.
        learning.getView().findViewById(R.id.lay_video).performClick();
        AppRun.waitFor("videos", () -> AppRun.shown(home) instanceof YoutubeFragment);
        AppRun.shown(home).getView().findViewById(R.id.faLogoutFooterIcon).performClick();

        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // Sign-in opens with exactly NEW_TASK and CLEAR_TOP, the service is stopped, Home finishes
        // and the saved login is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, signIn.getFlags());
        assertEquals(BackgroundBroadcastService.class.getName(),
                shadowOf(home).getNextStoppedService().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("logout", new SplashActivity().getLoggedInUser(home).getUserEmail());
    }

    @Test
    public void everyHomeEntryOpensItsSectionAndBackReturns() {
        HomeAcivity home = AppRun.signIn("admin@example.com", "admin123");
        int[] entries = {R.id.menu_learning, R.id.menu_news, R.id.menu_textbooks, R.id.menu_prepare, R.id.menu_drugs,
                R.id.menu_dictionary, R.id.menu_aha, R.id.menu_journal, R.id.menu_downloads, R.id.menu_event,
                R.id.menu_my_discussions, R.id.menu_agenda, R.id.menu_activate};
        // The two arrays run in parallel: the entry at index i must open a fragment of exactly the
        // class at index i.
        Class<?>[] sections = {LearningFragment.class, NewsListFragment.class, TextBooksListFragment.class,
                PrepareListFragment.class, DrugsDIFragment.class, DictionaryFragment.class, AHAFragment.class,
                OnlineJournalFragment.class, DownloadsFragment.class, SubscribedFragment.class,
                DiscussionMyListFragment.class, AgendaFragment.class, ActivateFragment.class};
        for (int i = 0; i < entries.length; i++) {
            assertSame(sections[i], AppRun.open(home, entries[i]).getClass());
            // Back: Activity.onBackPressed pops this back stack (Robolectric's shadow of it only finishes).
            assertTrue(home.getFragmentManager().popBackStackImmediate());
            // Popping returns to the main menu before the next entry is tried.
            AppRun.waitFor("home menu after " + sections[i].getSimpleName(), () -> AppRun.shown(home) instanceof MainFragment);
        }
    }

    @Test
    public void memberActivationIsForAdminsOnly() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        // For a plain member the activation entry is present in the layout but GONE, while for the
        // admin in the test above it opens ActivateFragment.
        View activate = AppRun.shown(home).getView().findViewById(R.id.menu_activate);
        assertNotNull(activate);
        assertEquals(View.GONE, activate.getVisibility());
    }
}
