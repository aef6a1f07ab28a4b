/*
 * Fetches one user profile by the fragment's profileId and opens EditProfileActivity with it.
 * onPreExecute sets the running flag and shows a non-cancelable "Processing" dialog owned by this
 * task. doInBackground POSTs the id and returns the trimmed response, or null on failure.
 * onPostExecute dismisses the dialog, builds a User from the server_response entry and starts the
 * activity with it. profileId must be set on the fragment before execute, as DiscussionFragment's
 * author click handlers do. Any result other than exactly one parsed entry ends in the same
 * "Something went wrong" alert.
 */
package com.dorsafen.myanmar;

import android.app.ProgressDialog;
import android.content.Intent;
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

class AsyncGetProfile extends AsyncTask
{
    /**
     * A fresh dialog per task instance, separate from the fragment's shared progressDialog.
     */
    private ProgressDialog dialog;
    private DiscussionFragment fragment;
    /**
     * Set true in onPreExecute; doInBackgroundTask does nothing unless it is set.
     */
    private boolean running;

    AsyncGetProfile(DiscussionFragment fragment) {
        this.fragment = fragment;
        // fragment.context must already be set, which onCreateView does, before this task is
        // constructed.
        this.dialog = new ProgressDialog(fragment.context);
    }

    private String doInBackgroundTask() {
        if (this.running) {
            try {
                URL url = new URL("https://app-backend.example/profile_by_id.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // For example, a profileId of "7" gives the body "id=7".
                osw.write(URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(this.fragment.profileId, "UTF-8"));
                osw.flush();
                osw.close();
                os.close();
                InputStream is = conn.getInputStream();
                BufferedReader vBufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    // Unlike the other tasks, this loop reads into a local variable and leaves the
                    // fragment's response field alone.
                    String vResponse = vBufferedReader.readLine();
                    if (vResponse == null) {
                        break;
                    }
                    publishProgress(1);
                    sb.append(vResponse + "\n");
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
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (vResponse != null) {
            try {
                JSONArray vJsonArray = new JSONObject(vResponse).getJSONArray("server_response");
                if (vJsonArray.length() == 1) {
                    JSONObject vJsonObject = vJsonArray.getJSONObject(0);
                    User user = new User();
                    user.setUserId(vJsonObject.getInt("id"));
                    user.setUserName(vJsonObject.getString("name"));
                    user.setUserEmail(vJsonObject.getString("email"));
                    user.setIntro(vJsonObject.getString("designation"));
                    user.setSpeciality(vJsonObject.getString("specialty"));
                    user.setAddress(vJsonObject.getString("city"));
                    user.setPic(vJsonObject.getString("pic"));
                    user.setPmdc(vJsonObject.getString("pmdc"));
                    user.setCnin(vJsonObject.getString("cnic"));
                    user.setPhone(vJsonObject.getString("contact"));
                    user.setDob(vJsonObject.getString("dob"));
                    user.setPhone(vJsonObject.getString("contact"));
                    user.setMornAdd(vJsonObject.getString("morn_add"));
                    user.setEvenAdd(vJsonObject.getString("even_add"));
                    user.setPic(vJsonObject.getString("pic"));
                    user.setRating(Integer.toString(vJsonObject.getInt("rating")));
                    user.setActive(vJsonObject.getInt("active"));
                    Intent vProfileIntent = new Intent(this.fragment.context, EditProfileActivity.class);
                    vProfileIntent.putExtra("object", user);
                    vProfileIntent.putExtra("hidden", 1);
                    this.fragment.startActivity(vProfileIntent);
                    return;
                }
                this.fragment.notifyAlert("Something went wrong. Please try again", this.fragment.context);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        this.fragment.notifyAlert("Something went wrong. Please try again", this.fragment.context);
    }
    private void onCancelledTask() {
        this.running = false;
        super.onCancelled();
    }
    @Override
    protected void onPreExecute() {
        this.running = true;
        this.dialog.setMessage("Processing");
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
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
        // Anything other than a String or null here would throw ClassCastException; doInBackground
        // only returns those two.
        String vResponse = (String) representation;
        // Dismissed before the result is checked, so it closes in every outcome.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (vResponse != null) {
            try {
                JSONArray vJsonArray = new JSONObject(vResponse).getJSONArray("server_response");
                // Exactly one entry is required; an empty array or two or more entries fall
                // through to the alert.
                if (vJsonArray.length() == 1) {
                    JSONObject vJsonObject = vJsonArray.getJSONObject(0);
                    User user = new User();
                    // id, rating and active arrive as ints; rating is stored as text, so 4 becomes
                    // "4".
                    user.setUserId(vJsonObject.getInt("id"));
                    user.setUserName(vJsonObject.getString("name"));
                    user.setUserEmail(vJsonObject.getString("email"));
                    // Server keys map onto differently named setters: designation to intro, city
                    // to address, cnic to setCnin, and contact to phone.
                    user.setIntro(vJsonObject.getString("designation"));
                    user.setSpeciality(vJsonObject.getString("specialty"));
                    user.setAddress(vJsonObject.getString("city"));
                    user.setPic(vJsonObject.getString("pic"));
                    user.setPmdc(vJsonObject.getString("pmdc"));
                    user.setCnin(vJsonObject.getString("cnic"));
                    user.setPhone(vJsonObject.getString("contact"));
                    user.setDob(vJsonObject.getString("dob"));
                    user.setPhone(vJsonObject.getString("contact"));
                    user.setMornAdd(vJsonObject.getString("morn_add"));
                    user.setEvenAdd(vJsonObject.getString("even_add"));
                    user.setPic(vJsonObject.getString("pic"));
                    user.setRating(Integer.toString(vJsonObject.getInt("rating")));
                    user.setActive(vJsonObject.getInt("active"));
                    Intent vProfileIntent = new Intent(this.fragment.context, EditProfileActivity.class);
                    // The User travels in the "object" extra, with an int extra "hidden" set to 1.
                    vProfileIntent.putExtra("object", user);
                    vProfileIntent.putExtra("hidden", 1);
                    // Started through the fragment, so the new activity is launched from the
                    // fragment's host activity.
                    this.fragment.startActivity(vProfileIntent);
                    return;
                }
                this.fragment.notifyAlert("Something went wrong. Please try again", this.fragment.context);
                return;
            } catch (JSONException e) {
                // a malformed answer gets the alert below
                e.printStackTrace();
            }
        }
        // Covers a null response and, through the catch above, malformed JSON.
        this.fragment.notifyAlert("Something went wrong. Please try again", this.fragment.context);
    }
    @Override
    protected void onCancelled(Object result) {
        // Clears running and defers to the base handler; onPostExecute is not called after a
        // cancel.
        this.running = false;
        super.onCancelled();
    }
}
