/*
 * Polls one discussion's comments on a Handler loop: each run starts AsyncFetchComments for the
 * current postId and reschedules itself. Starting the service again with another post id cancels
 * the pending run and continues with the new id. Stopping it removes the loop.
 */
package com.dorsafen.myanmar;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

/**
 * Keeps an open discussion's comments fresh: fetches the comments of the post in extra
 * "commentRequest" every few seconds and broadcasts each response to CommentRequestReceiver.
 */
public class CommentRequestService extends Service {

    /**
     * 5000 ms between fetches.
     */
    private static final long INTERVAL = 5000;
    private Handler handler = new Handler();
    private String postId = "";

    private final Runnable fetch = new Runnable() {
        @Override
        public void run() {
            new AsyncFetchComments().execute(postId);
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(fetch);
        // Read on every start, so the loop follows the most recent post id.
        postId = intent.getStringExtra("commentRequest");
        handler.post(fetch);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(fetch);
        super.onDestroy();
    }

    private class AsyncFetchComments extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... ids) {
            return FormPost.send("http://app-backend.example/get_comments_list.php", "discussion_id", ids[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Failed requests are dropped, so the screen keeps its last comments.
            if (result != null) {
                Intent response = new Intent(CommentRequestReceiver.PROCESS_RESPONSE);
                // A broadcast with a category matches only filters that list that category, so the
                // receiver's filter must include DEFAULT.
                response.addCategory(Intent.CATEGORY_DEFAULT);
                response.putExtra("commentResponse", result);
                sendBroadcast(response);
            }
        }
    }
}
