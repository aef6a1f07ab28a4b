/*
 * Sends the discussion held in CreateDiscussionFragment's post field to a server as a UTF-8
 * form-encoded POST, then acts on the JSON reply on the UI thread. onPreExecute shows a
 * non-cancelable progress dialog and sets running. doInBackground performs the request through
 * uploadDiscussion. onPostExecute(Object) dismisses the dialog and either opens
 * DiscussionListFragment or shows an alert through the fragment. The task shares state with the
 * fragment: it reads post and activity and writes each reply line into lastResponseLine.
 */
package com.dorsafen.myanmar;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a raw AsyncTask, every parameter, progress value and result is an Object, so the response
 * String leaves doInBackground as an Object and onPostExecute(Object) casts it back.
 */
class AsyncUploadDiscussion extends AsyncTask {
    private ProgressDialog dialog;
    /**
     * Gates the request: uploadDiscussion connects only while this is true, which onPreExecute
     * sets before doInBackground runs; onCancelled(Object) clears it.
     */
    private boolean running;
    private CreateDiscussionFragment fragment;

    AsyncUploadDiscussion(CreateDiscussionFragment fragment) {
        this.fragment=fragment;
        // fragment.activity must already be set, which the fragment's onCreateView does before the
        // upload button can be pressed.
        this.dialog = new ProgressDialog(fragment.activity);

    }


    /**
     * Returns the trimmed reply body, or null when running is false or when opening, writing or
     * reading the connection throws; the null is shown as a network error.
     */
    private String uploadDiscussion()
    {
        String response = null;
        if (running) {
            String uploadurl = "http://discussions.example/insert_discussion.php";
            try {
                URL url = new URL(uploadurl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Each name and value is URL-encoded and the pairs are joined with &, so a title
                // "a b" goes out as post_title=a+b; the poster id is sent as decimal text.
                String data = URLEncoder.encode("post_title", "UTF-8") + "=" + URLEncoder.encode(fragment.post.getPostTitle(), "UTF-8") + "&" +
                        URLEncoder.encode("post_content", "UTF-8") + "=" + URLEncoder.encode(fragment.post.getPostContent(), "UTF-8") + "&" +
                        URLEncoder.encode("post_by_id", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(fragment.post.getPostById()), "UTF-8") + "&" +
                        URLEncoder.encode("post_pic_a", "UTF-8") + "=" + URLEncoder.encode(fragment.post.getPostPicA(), "UTF-8") + "&" +
                        URLEncoder.encode("post_pic_b", "UTF-8") + "=" + URLEncoder.encode(fragment.post.getPostPicB(), "UTF-8") + "&" +
                        URLEncoder.encode("post_pic_c", "UTF-8") + "=" + URLEncoder.encode(fragment.post.getPostPicC(), "UTF-8") + "&" +
                        URLEncoder.encode("post_pic_d", "UTF-8") + "=" + URLEncoder.encode(fragment.post.getPostPicD(), "UTF-8") + "&" +
                        URLEncoder.encode("post_date", "UTF-8") + "=" + URLEncoder.encode(fragment.post.getPostDate(), "UTF-8") + "&" +
                        URLEncoder.encode("post_category", "UTF-8") + "=" + URLEncoder.encode(fragment.post.getPost_category(), "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                // The reply is decoded as ISO-8859-1, not the UTF-8 used for the request, so each
                // byte of it becomes one char.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                StringBuilder stringBuilder = new StringBuilder();

                // Every line also passes through fragment.lastResponseLine, which holds null once
                // the loop ends; the newline added per line leaves a trailing one that trim
                // removes at the end.
                while ((fragment.lastResponseLine = bufferedReader.readLine()) != null) {
                    publishProgress(1);
                    stringBuilder.append(fragment.lastResponseLine + "\n");
                }

                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                response = stringBuilder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return response;
    }
    private void cancelUpload() {
        this.running = false;
        this.onCancelled();
    }

    private void onPostExecute(String result) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result != null) {
            int response_status;
            try {
                response_status = new JSONObject(result).getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
                response_status = -1;
            }
            if (response_status == 1) {
                Toast.makeText(fragment.activity, "Discussion Uploaded", Toast.LENGTH_LONG).show();
                DiscussionListFragment nextFrag = new DiscussionListFragment();
                FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, nextFrag);
                transaction.commit();

            } else {
                fragment.notifyAlert("Something went wrong .. please try again");
            }
        } else {
            fragment.notifyAlert("Network Error. Please try again");
        }
    }

    private static void updateProgress() {
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return uploadDiscussion();
    }

    @Override
    protected void onCancelled(Object o) {
        // With running cleared, an uploadDiscussion that has not yet reached its check returns
        // null without connecting.
        this.running = false;
        this.onCancelled();
    }

    @Override
    protected void onPostExecute(Object o) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (o != null) {
            int response_status;
            try {
                // A reply of {"success":1} leads to the toast and the list screen. {"success":0},
                // a missing key, or text that is not JSON (mapped to -1) leads to the "Something
                // went wrong" alert.
                response_status = new JSONObject((String) o).getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
                response_status = -1;
            }
            if (response_status == 1) {
                Toast.makeText(fragment.activity, "Discussion Uploaded", Toast.LENGTH_LONG).show();
                DiscussionListFragment nextFrag = new DiscussionListFragment();
                FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, nextFrag);
                transaction.commit();

            } else {
                fragment.notifyAlert("Something went wrong .. please try again");
            }
        } else {
            // A null result means no reply body was read.
            fragment.notifyAlert("Network Error. Please try again");
        }
    }

    @Override
    protected void onPreExecute() {
        this.running = true;
        // The dialog cannot be dismissed by the user, so it stays up until onPostExecute closes
        // it.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setMessage("Uploading Discussions");
        this.dialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] o) {
    }
}
