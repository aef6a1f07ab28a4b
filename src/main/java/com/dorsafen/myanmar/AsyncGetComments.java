/*
 * Fetches the comment list for the fragment's current post by POSTing its id as discussion_id,
 * then replaces the fragment's comment list with the parsed result. doInBackground returns the
 * trimmed response text, or null on failure. onPostExecute parses that text on the UI thread,
 * refills fragment.comments and notifies the adapter. Each line read is also stored in the
 * fragment's response field, which other tasks write the same way. No dialog is shown, and only a
 * null response leads to the network-error alert.
 */
package com.dorsafen.myanmar;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AsyncGetComments extends AsyncTask
{
    /**
     * Source of the post id and owner of the comments list and adapter that get refilled.
     */
    private DiscussionFragment fragment;
    private ProgressDialog dialog;
    /**
     * Set true in onPreExecute; doInBackgroundTask does nothing unless it is set.
     */
    private boolean running;

    AsyncGetComments(DiscussionFragment fragment) {
        this.fragment = fragment;
    }

    private String doInBackgroundTask() {
        if (this.running) {
            try {
                URL url = new URL("http://app-backend.example/get_comments_list.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // Sends a single form field; for example, a post id of "42" gives the body
                // "discussion_id=42".
                osw.write(URLEncoder.encode("discussion_id", "UTF-8") + "=" + URLEncoder.encode(this.fragment.post.getPostId(), "UTF-8"));
                osw.flush();
                osw.close();
                os.close();
                InputStream is = conn.getInputStream();
                BufferedReader vBufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    // Writes into the fragment's shared response field, so after the loop that
                    // field holds null.
                    this.fragment.response = vBufferedReader.readLine();
                    if (this.fragment.response == null) {
                        break;
                    }
                    // Triggers the empty onProgressUpdate once per line and has no visible effect.
                    publishProgress(1);
                    sb.append(this.fragment.response + "\n");
                }
                vBufferedReader.close();
                is.close();
                conn.disconnect();
                // Lines are joined with '\n' and the result is trimmed, which drops the final
                // newline and any surrounding whitespace.
                return sb.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // Null on a malformed URL, on an I/O error, or when running is false.
        return null;
    }

    private static void onProgressUpdateTask() {
    }
    private void onPostExecute(String vResponse) {
        if (vResponse != null) {
            try {
                JSONArray vJsonArray = new JSONObject(vResponse).getJSONArray("server_response");
                if (vJsonArray.length() > 0) {
                    this.fragment.comments.clear();
                    for (int i = 0; i < vJsonArray.length(); i++) {
                        JSONObject vJsonObject = vJsonArray.getJSONObject(i);
                        Comment comment = new Comment();
                        comment.setCommentId(Integer.toString(vJsonObject.getInt("comment_id")));
                        comment.setCommentContent(vJsonObject.getString("comment_content"));
                        comment.setCommentByName(vJsonObject.getString("comment_by_name"));
                        comment.setCommentByPic(vJsonObject.getString("comment_by_pic"));
                        comment.setCommentDate(vJsonObject.getString("comment_date"));
                        comment.setCommentBYSpecialty(vJsonObject.getString("comment_by_speciality"));
                        comment.setCommentType(vJsonObject.getInt("comment_type"));
                        comment.setCommentByID(vJsonObject.getInt("comment_by_id"));
                        this.fragment.comments.add(comment);
                    }
                    this.fragment.commentsAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
       fragment.notifyAlert("Network Error. Please try again",fragment.context);
    }
    private void onCancelledTask() {
        this.running = false;
        super.onCancelled();
    }
    @Override
    protected void onPreExecute() {
        this.running = true;
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackgroundTask();
    }
    @Override
    protected void onProgressUpdate(Object[] values) {
    }
    @Override
    protected void onPostExecute(Object representation) {
        // The response must be a JSON object whose "server_response" key holds an array of comment
        // objects.
        String vResponse = (String) representation;
        if (vResponse != null) {
            try {
                JSONArray vJsonArray = new JSONObject(vResponse).getJSONArray("server_response");
                // An empty array leaves the current comments and the adapter untouched and shows
                // no message.
                if (vJsonArray.length() > 0) {
                    // The list is cleared and refilled in place, in the order the server sends.
                    this.fragment.comments.clear();
                    for (int i = 0; i < vJsonArray.length(); i++) {
                        JSONObject vJsonObject = vJsonArray.getJSONObject(i);
                        Comment comment = new Comment();
                        // comment_id is read as an int and stored as text; for example, 17 becomes
                        // "17". comment_type and comment_by_id stay ints.
                        comment.setCommentId(Integer.toString(vJsonObject.getInt("comment_id")));
                        comment.setCommentContent(vJsonObject.getString("comment_content"));
                        comment.setCommentByName(vJsonObject.getString("comment_by_name"));
                        comment.setCommentByPic(vJsonObject.getString("comment_by_pic"));
                        comment.setCommentDate(vJsonObject.getString("comment_date"));
                        comment.setCommentBYSpecialty(vJsonObject.getString("comment_by_speciality"));
                        comment.setCommentType(vJsonObject.getInt("comment_type"));
                        comment.setCommentByID(vJsonObject.getInt("comment_by_id"));
                        this.fragment.comments.add(comment);
                    }
                    // The adapter shares the same list object, so this notification is all it
                    // needs to redraw.
                    this.fragment.commentsAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            } catch (JSONException e) {
                // Malformed JSON or a missing key is only logged, and no alert is shown.
                e.printStackTrace();
                return;
            }
        }
        // Reached only when the background step returned null.
        fragment.notifyAlert("Network Error. Please try again",fragment.context);
    }
    @Override
    protected void onCancelled(Object result) {
        // Clears running and defers to the base handler; onPostExecute is not called after a
        // cancel.
        this.running = false;
        super.onCancelled();
    }
}
