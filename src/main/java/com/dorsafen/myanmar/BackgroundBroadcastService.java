/*
 * Keeps two periodic checks running on a Handler made on the main thread, where the service is
 * created. The check runnable starts an AsyncCheck and reschedules itself. AsyncCheck fetches the
 * signed-in user's profile and the single newest discussion, then hands each reply to checkActive
 * and checkNewDiscussion. The last discussion id seen is kept in default SharedPreferences between
 * runs.
 */
package com.dorsafen.myanmar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs while a member is signed in: at start and then every 60 s it checks that the account is
 * still active, and tells of a discussion by someone else newer than the last one seen.
 */
public class BackgroundBroadcastService extends Service {

    private static final long INTERVAL = 60000;
    private Handler handler = new Handler();

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            new AsyncCheck().execute();
            // The next run is scheduled without waiting for this AsyncCheck to finish.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first means a second startService, such as HomeAcivity's on each create,
        // restarts the loop instead of adding another.
        handler.removeCallbacks(check);
        handler.post(check);
        // Asks the system to recreate the service if it is killed. The intent is never read, so a
        // restart with a null intent runs the same way.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    /**
     * An inactive account goes to DeActiveActivity, whose button stops this service.
     */
    final void checkActive(String response) throws JSONException {
        JSONArray profile = new JSONObject(response).getJSONArray("server_response");
        // Only a single-row profile with active 0 counts; an empty or multi-row reply changes
        // nothing.
        if (profile.length() == 1 && profile.getJSONObject(0).getInt("active") == 0) {
            Intent intent = new Intent(this, DeActiveActivity.class);
            // NEW_TASK is required to start an activity from a service, and CLEAR_TASK drops the
            // app's existing screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            handler.removeCallbacks(check);
        }
    }

    /**
     * The newest discussion is noted as seen; the first one seen is only noted.
     */
    final void checkNewDiscussion(String response, int userId) throws JSONException {
        JSONArray posts = new JSONObject(response).getJSONArray("server_response");
        if (posts.length() == 0)
            return;
        // The request asks for limit 1 and newest 1, so row 0 is the latest discussion.
        JSONObject post = posts.getJSONObject(0);
        int postId = post.getInt("post_id");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int lastSeen = preferences.getInt("last_discussion_id", -1);
        // Saved before the filters below, so the id is marked seen even when no notification
        // follows. Example: with last seen 41, post 42 by another member notifies once; the next
        // check finds 42 <= 42 and stays quiet.
        preferences.edit().putInt("last_discussion_id", postId).apply();
        if (lastSeen == -1 || postId <= lastSeen || post.getInt("post_by_id") == userId)
            return;

        Intent intent = new Intent(this, HomeAcivity.class);
        intent.putExtra("notify_id", Integer.toString(postId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The post id is both the pending intent's request code and the notification id. Each
        // discussion gets its own entry, and a repeat for the same id replaces it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.default_pic)
                .setContentTitle("New discussion")
                .setContentText(post.getString("post_title"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, postId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(postId, builder.build());
    }

    private class AsyncCheck extends AsyncTask<Void, Integer, String[]> {
        private int userId;

        @Override
        protected void onPreExecute() {
            userId = new SplashActivity().getLoggedInUser(BackgroundBroadcastService.this).getUserId();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return new String[]{
                    FormPost.send("https://app-backend.example/profile_by_id.php", "id", Integer.toString(userId)),
                    FormPost.send("http://discussions.example/get_discussions_list.php",
                            "category", "all", "offset", "0", "limit", "1", "newest", "1")};
        }

        @Override
        protected void onPostExecute(String[] responses) {
            try {
                // Each reply is checked only if it arrived. A parse failure in the first reply
                // skips the second check.
                if (responses[0] != null)
                    checkActive(responses[0]);
                if (responses[1] != null)
                    checkNewDiscussion(responses[1], userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
