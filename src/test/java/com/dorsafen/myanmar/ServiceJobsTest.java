/*
 * Exercises three background services end to end against the live backend endpoints, with FormPost
 * calls used to seed and clean up server data. Each test signs in through AppRun, finds the
 * service the app started, runs it by hand with run(), and advances the main looper clock so
 * periodic checks fire. The services share the default SharedPreferences key last_discussion_id,
 * which the tests poll to know that a check has completed. The server data each test creates or
 * changes is undone in a finally block, even when an assertion fails.
 */
package com.dorsafen.myanmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Background services: live comments, deactivation and the new-discussion notice. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    @Test
    public void commentByAnotherMemberReachesOpenDiscussion() throws JSONException {
        // The nanoTime suffix keeps titles unique, so leftovers from earlier runs never match the
        // row or comment being looked for.
        String title = "Comment sync " + System.nanoTime(), text = "Late reply " + System.nanoTime();
        // The discussion is posted as member 6, and its first comment goes in before the app opens
        // it.
        String id = insert(title, "6");
        try {
            assertEquals(1, FormPost.success(FormPost.send("http://app-backend.example/submit_comment.php", "comment_content", "First reply",
                    "comment_by_name", "Zaw Doctor", "comment_date", "", "discussion_id", id, "comment_by_pic", "", "comment_by_speciality", "",
                    "file", "", "file_type", "", "comment_type", "0", "comment_by_id", "6")));
            // Signs in as a different member, so the comment arrives from another account.
            HomeAcivity home = AppRun.signIn("member@example.com", "member123");
            AppRun.open(home, R.id.menu_learning).getView().findViewById(R.id.lay_exchange).performClick();
            AppRun.waitFor("the discussion list", () -> AppRun.shown(home) instanceof DiscussionListFragment);
            ListView list = (ListView) home.findViewById(R.id.discussion_list_view);
            // A one-element array lets the polling lambda write the row it finds; if the title
            // appears twice, the last index wins.
            int[] row = {-1};
            AppRun.waitFor("the new discussion's row", () -> {
                for (int i = 0; i < list.getCount(); i++)
                    if (list.getItemAtPosition(i) instanceof Post && ((Post) list.getItemAtPosition(i)).getPostTitle().equals(title))
                        row[0] = i;
                return row[0] >= 0;
            });
            list.performItemClick(null, row[0], list.getItemIdAtPosition(row[0]));
            AppRun.waitFor("the discussion", () -> AppRun.shown(home) instanceof DiscussionFragment);
            DiscussionFragment discussion = (DiscussionFragment) AppRun.shown(home);
            // The comment service started by the discussion screen receives the discussion id
            // under commentRequest.
            assertEquals(id, run(home, CommentRequestService.class).getStringExtra("commentRequest"));
            AppRun.waitFor("the first comment", () -> discussion.comments.size() == 1);
            assertEquals(1, FormPost.success(FormPost.send("http://app-backend.example/submit_comment.php", "comment_content", text,
                    "comment_by_name", "Zaw Doctor", "comment_date", "", "discussion_id", id, "comment_by_pic", "", "comment_by_speciality", "",
                    "file", "", "file_type", "", "comment_type", "0", "comment_by_id", "6")));
            // Advances the paused main looper by five seconds so the service's next poll runs and
            // fetches the later comment.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AppRun.waitFor("the new comment", () -> discussion.comments.size() == 2);
            // The new comment is appended after the first, at index 1, both in the fragment's list
            // and in its adapter.
            assertEquals(text, ((Comment) discussion.comments.get(1)).getCommentContent());
            assertEquals(text, ((Comment) discussion.commentsAdapter.getItem(1)).getCommentContent());
        } finally {
            FormPost.send("http://discussions.example/delete_discussion_byid.php", "id", id);
        }
    }

    @Test
    public void deactivatedMemberIsSentToSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // This account has id 5, the one set inactive below.
            HomeAcivity home = AppRun.signIn("htet@example.com", "htet123");
            run(home, BackgroundBroadcastService.class);
            // Waiting for last_discussion_id to be stored shows that the service finished one
            // check while the account was still active, and it started no activity then.
            AppRun.waitFor("the first check", () -> PreferenceManager.getDefaultSharedPreferences(app).getInt("last_discussion_id", -1) != -1);
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(1, FormPost.success(FormPost.send("http://app-backend.example/set_active.php", "id", "5", "active", "0")));
            // Sixty seconds on the looper clock lets the next periodic check see the inactive
            // flag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Intent[] started = new Intent[1];
            // Polls the started activities until one appears and keeps its intent for the checks
            // below.
            AppRun.waitFor("DeActiveActivity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(DeActiveActivity.class.getName(), started[0].getComponent().getClassName());
            DeActiveActivity deActive = Robolectric.buildActivity(DeActiveActivity.class, started[0]).setup().get();
            AppRun.click(deActive, R.id.ok_btn);
            // Pressing OK sends the user to sign-in, clears the saved login to the logout marker,
            // stops the background service and finishes the screen.
            assertEquals(SignInActivity.class.getName(), shadowOf(deActive).getNextStartedActivity().getComponent().getClassName());
            assertEquals("logout", new SplashActivity().getLoggedInUser(app).getUserEmail());
            assertEquals(BackgroundBroadcastService.class.getName(), shadowOf(deActive).getNextStoppedService().getComponent().getClassName());
            assertTrue(deActive.isFinishing());
        } finally {
            // Reactivates account 5 so later runs start from an active member.
            FormPost.send("http://app-backend.example/set_active.php", "id", "5", "active", "1");
        }
    }

    @Test
    public void newDiscussionByOthersIsNotifiedAndOpens() throws JSONException {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = "Notice " + System.nanoTime(), id = null, ownId = null;
        try {
            HomeAcivity home = AppRun.signIn("member@example.com", "member123");
            run(home, BackgroundBroadcastService.class);
            AppRun.waitFor("the first check", () -> preferences.getInt("last_discussion_id", -1) != -1);
            // The first check only records the latest id; discussions already on the server raise
            // no notification.
            assertEquals(0, shadowOf(manager).getAllNotifications().size());
            // Posted by member 6, someone other than the signed-in member.
            id = insert(title, "6");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            AppRun.waitFor("a notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
            Notification notice = shadowOf(manager).getAllNotifications().get(0);
            assertEquals(title, shadowOf(notice).getContentText().toString());
            // The notification's pending intent opens Home with the discussion id under notify_id,
            // and building Home from it shows that discussion directly.
            Intent open = shadowOf(notice.contentIntent).getSavedIntent();
            assertEquals(HomeAcivity.class.getName(), open.getComponent().getClassName());
            assertEquals(id, open.getStringExtra("notify_id"));
            HomeAcivity opened = Robolectric.buildActivity(HomeAcivity.class, open).setup().get();
            DiscussionFragment discussion = (DiscussionFragment) AppRun.shown(opened);
            AppRun.waitFor("the notified title", () -> discussion.titleView.getText().toString().equals(title));
            // Posted as member 2, the id the member account signs in with, so it counts as the
            // user's own post.
            ownId = insert("Own " + title, "2");
            int own = Integer.parseInt(ownId);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // Waiting until the stored id equals the own post's id proves a check has seen it; the
            // count still being one shows own posts raise no notification.
            AppRun.waitFor("the check of the own post", () -> preferences.getInt("last_discussion_id", -1) == own);
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
        } finally {
            // Either id stays null if its insert never ran, so only discussions that were created
            // are deleted.
            for (String post : new String[]{id, ownId})
                if (post != null)
                    FormPost.send("http://discussions.example/delete_discussion_byid.php", "id", post);
        }
    }

    /** Finds the service the activity started, runs it the way Android would, and returns its intent. */
    private static Intent run(Activity from, Class<? extends Service> service) {
        // getNextStartedService consumes each started service it returns, so services of other
        // classes are skipped until the wanted one appears.
        Intent[] started = new Intent[1];
        AppRun.waitFor(service.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(service.getName()));
        // Creates the service and delivers the captured intent with flags 0 and start id 1, as the
        // system would on a first start.
        Robolectric.buildService(service, started[0]).create().startCommand(0, 1);
        return started[0];
    }

    /** Inserts a discussion dated now as the given member and returns its id. */
    private static String insert(String title, String byId) throws JSONException {
        // The discussion is dated with the current local time in the server's yyyy-MM-dd HH:mm:ss
        // form.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        assertEquals(1, FormPost.success(FormPost.send("http://discussions.example/insert_discussion.php", "post_title", title,
                "post_content", "Posted by a test.", "post_by_id", byId, "post_pic_a", "", "post_pic_b", "", "post_pic_c", "",
                "post_pic_d", "", "post_date", now, "post_category", "all")));
        // Lists up to 1000 of the newest discussions and returns the id of the first one whose
        // title matches, which is why titles must be unique.
        JSONArray posts = new JSONObject(FormPost.send("http://discussions.example/get_discussions_list.php",
                "category", "all", "offset", "0", "limit", "1000", "newest", "1")).getJSONArray("server_response");
        for (int i = 0; i < posts.length(); i++)
            if (posts.getJSONObject(i).getString("post_title").equals(title))
                return Integer.toString(posts.getJSONObject(i).getInt("post_id"));
        throw new AssertionError("inserted discussion not listed: " + title);
    }
}
