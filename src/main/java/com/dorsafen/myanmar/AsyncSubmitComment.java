/*
 * Posts a new comment for the fragment's current post, optionally with an attached file, and acts
 * on the server's success flag. The constructor stamps the comment time. onPreExecute hides the
 * submit button and shows an "Uploading File" dialog only for file comments. doInBackground sends
 * every field as one form-encoded body and returns the trimmed reply, or null on failure.
 * onPostExecute restores the button and clears the input only when the reply's success value is 1.
 * The comment text, type, file fields, post and logged-in user are read from the fragment when the
 * request is built, so they must be set before execute.
 */
package com.dorsafen.myanmar;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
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
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class AsyncSubmitComment extends AsyncTask
{
    private ProgressDialog dialog;
    /**
     * Creation time of the task; it becomes comment_date, so the stamp reflects construction
     * rather than the moment of sending.
     */
    private Date date;
    private String currentTime;
    private DiscussionFragment fragment;
    private boolean running;

    AsyncSubmitComment(DiscussionFragment fragment) {
        this.fragment = fragment;
        this.dialog = new ProgressDialog(fragment.context);
        this.date = new Date();
        // Uses the fragment's postDateParser, so the time is sent in the "yyyy-MM-dd HH:mm:ss"
        // pattern the server dates are parsed with.
        this.currentTime = fragment.postDateParser.format(this.date);
    }

    private String doInBackgroundTask() {
        // running is set true in onPreExecute, so a normal execute always passes this check.
        if (this.running) {
            try {
                URL url = new URL("http://app-backend.example/submit_comment.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // Ten key=value pairs joined with '&', each key and value URL-encoded: for
                // example, "hi there" is sent as "hi+there". The Base64 file text travels the same
                // way, with its '+', '/', '=' and line breaks percent-encoded. For a text comment,
                // file and file_type carry whatever those fragment fields currently hold.
                osw.write(URLEncoder.encode("comment_content", "UTF-8") + "=" + URLEncoder.encode(this.fragment.commentContent, "UTF-8") + "&" + URLEncoder.encode("comment_by_name", "UTF-8") + "=" + URLEncoder.encode(this.fragment.loggedInUser.getUserName(), "UTF-8") + "&" + URLEncoder.encode("comment_date", "UTF-8") + "=" + URLEncoder.encode(this.currentTime, "UTF-8") + "&" + URLEncoder.encode("discussion_id", "UTF-8") + "=" + URLEncoder.encode(this.fragment.post.getPostId(), "UTF-8") + "&" + URLEncoder.encode("comment_by_pic", "UTF-8") + "=" + URLEncoder.encode(this.fragment.loggedInUser.getPic(), "UTF-8") + "&" + URLEncoder.encode("comment_by_speciality", "UTF-8") + "=" + URLEncoder.encode(this.fragment.loggedInUser.getSpeciality(), "UTF-8") + "&" + URLEncoder.encode("file", "UTF-8") + "=" + URLEncoder.encode(this.fragment.fileContent, "UTF-8") + "&" + URLEncoder.encode("file_type", "UTF-8") + "=" + URLEncoder.encode(this.fragment.fileType, "UTF-8") + "&" + URLEncoder.encode("comment_type", "UTF-8") + "=" + URLEncoder.encode(this.fragment.commentType, "UTF-8") + "&" + URLEncoder.encode("comment_by_id", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(this.fragment.loggedInUser.getUserId()), "UTF-8"));
                osw.flush();
                osw.close();
                os.close();
                InputStream is = conn.getInputStream();
                // The reply is decoded as ISO-8859-1, while the other tasks decode theirs as
                // UTF-8.
                BufferedReader vBufferedReader = new BufferedReader(new InputStreamReader(is, "iso_8859_1"));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    // Shares the fragment's response field with the other tasks' reader loops.
                    this.fragment.response = vBufferedReader.readLine();
                    if (this.fragment.response == null) {
                        break;
                    }
                    publishProgress(1);
                    sb.append(this.fragment.response + "\n");
                }
                vBufferedReader.close();
                is.close();
                conn.disconnect();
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
        int flag = -1;
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.fragment.submitButton.setVisibility(View.VISIBLE);
        if (vResponse != null) {
            try {
                flag = new JSONObject(vResponse).getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (flag == 1) {
                this.fragment.commentInput.setText("");
                return;
            } else {
                Toast.makeText(this.fragment.context, "Connection Failed",Toast.LENGTH_LONG).show();
                return;
            }
        }
        Toast.makeText(this.fragment.context, "Connection Failed",Toast.LENGTH_LONG).show();
    }
    private void onCancelledTask() {
        this.running = false;
        super.onCancelled();
    }
    @Override
    protected void onPreExecute() {
        this.running = true;
        // "1" marks a file comment, set by the fragment's upload prompt; text comments ("0") get
        // no dialog, only the hidden button.
        if (this.fragment.commentType.equals("1")) {
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setMessage("Uploading File");
            this.dialog.show();
        }
        // Hiding the button keeps a second comment from being submitted while this one is in
        // flight.
        this.fragment.submitButton.setVisibility(View.INVISIBLE);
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
        // Starts at -1, so a reply that is not JSON or that lacks the success key counts as a
        // failure.
        int flag = -1;
        String vResponse = (String) representation;
        // The dialog is shown only for file comments, hence the check before dismissing.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // The button is restored in every outcome that reaches onPostExecute.
        this.fragment.submitButton.setVisibility(View.VISIBLE);
        if (vResponse != null) {
            try {
                flag = new JSONObject(vResponse).getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only a success value of exactly 1 clears the input; for example, 0 leaves the text
            // in place and shows "Connection Failed".
            if (flag == 1) {
                this.fragment.commentInput.setText("");
                return;
            } else {
                Toast.makeText(this.fragment.context, "Connection Failed",Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Reached when the background step returned null.
        Toast.makeText(this.fragment.context, "Connection Failed",Toast.LENGTH_LONG).show();
    }
    @Override
    protected void onCancelled(Object result) {
        // Clears running and defers to the base handler; onPostExecute is not called after a
        // cancel.
        this.running = false;
        super.onCancelled();
    }
}
