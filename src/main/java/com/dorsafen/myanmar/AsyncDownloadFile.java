/*
 * Downloads the file at the fragment's downloadUrl to external storage on a background thread,
 * with a non-cancelable "Downloading" dialog shown, and reports the outcome through the fragment's
 * alert. onPreExecute sets the running flag and shows the dialog. doInBackground streams the HTTP
 * body to disk and returns the saved path, or null on failure. onPostExecute dismisses the dialog
 * and chooses the message by whether that path is null. The URL is read from the fragment only
 * when the background work starts, so downloadUrl must be set before execute is called.
 */
package com.dorsafen.myanmar;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class AsyncDownloadFile extends AsyncTask
{
    /**
     * Supplies the URL to fetch and the notifyAlert method used for the result message.
     */
    private DiscussionFragment fragment;
    private ProgressDialog dialog;
    private Context mContext;
    private static final int MEGABYTE = 1048576;
    /**
     * Set true in onPreExecute and cleared by onCancelled; doInBackgroundTask checks it once,
     * before the request is made.
     */
    private boolean running;

    public AsyncDownloadFile(DiscussionFragment discussionFragment, Context context) {
        this.fragment = discussionFragment;
        this.mContext = context;
        // The dialog is built on the context passed in, not on the fragment's own context field.
        this.dialog = new ProgressDialog(this.mContext);
    }

    private String doInBackgroundTask() {
        if (this.running) {
            try {
                URL url = new URL(this.fragment.downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                InputStream inputStream = connection.getInputStream();
                // The file name is the text after the last '/' in the URL, joined directly after
                // the "/GyaeApp" prefix under the external storage root; a URL with no '/' gives
                // lastIndexOf -1, so the whole URL is used.
                File file = new File(Environment.getExternalStorageDirectory(), "/GyaeApp" + this.fragment.downloadUrl.substring(this.fragment.downloadUrl.lastIndexOf("/") + 1));
                FileOutputStream outStream = new FileOutputStream(file);
                // One-megabyte read buffer; each pass writes only the bufferLength bytes actually
                // read.
                byte[] buffer = new byte[MEGABYTE];
                while (true) {
                    int bufferLength = inputStream.read(buffer);
                    // read returns -1 at end of stream; a return of 0 also ends the loop here.
                    if (bufferLength <= 0) {
                        break;
                    }
                    outStream.write(buffer, 0, bufferLength);
                }
                outStream.close();
                inputStream.close();
                connection.disconnect();
                // A non-null path is what onPostExecute treats as success.
                return file.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // Reached on a malformed URL, on any I/O error, or when running is false.
        return null;
    }

    private static void onProgressUpdateTask() {
    }
    private void onPostExecuteTask() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.fragment.notifyAlert("File Downloaded Successfully", this.mContext);
    }
    private void onCancelledTask() {
        this.running = false;
        super.onCancelled();
    }
    @Override
    protected void onPreExecute() {
        this.running = true;
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setMessage("Downloading");
        this.dialog.show();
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
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // null: the download failed
        if (representation == null) {
            // A null result covers every failure case in doInBackgroundTask.
            this.fragment.notifyAlert("Something went wrong. Please try again", this.mContext);
            return;
        }
        this.fragment.notifyAlert("File Downloaded Successfully", this.mContext);
    }
    /**
     * Called instead of onPostExecute when the task is cancelled; it clears running and defers to
     * the base no-argument handler.
     */
    @Override
    protected void onCancelled(Object result) {
        this.running = false;
        super.onCancelled();
    }
}
