/*
 * Collects an email address and asks a server to start a password reset for it. onCreate sets
 * context and the shared progressDialog. The submit button then checks the email length and the
 * network before running AsyncSendResetCode. The task shows the dialog and posts the email as a
 * form field on a background thread. Back on the UI thread it reads the JSON "success" code and
 * either opens ResetCodeActivity with the email or shows an alert through notifyAlert.
 */
package com.dorsafen.myanmar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ForgotPassActivity extends AppCompatActivity {

    private Button mResetButton;
    EditText emailField;
    String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        Toolbar toolbar = (Toolbar) findViewById(R.id.forgot_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);
        // Set before the dialog and the click listener, which both depend on it.
        context = this;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        emailField = (EditText) findViewById(R.id.reset_email);
        mResetButton = (Button) findViewById(R.id.submitReset);
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailField.getText().toString().trim().length() > 5) {
                    ConnectivityManager cm =
                            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null &&
                            activeNetwork.isConnected();
                    if (isConnected) {
                        // Stored in a field so the background request and the later
                        // ResetCodeActivity intent read the same value.
                        email = emailField.getText().toString().trim();
                        // The server makes the reset code, mails it and checks it when the password is reset
                        new AsyncSendResetCode().execute();
                    } else {
                        notifyAlert("Connect to Internet");
                    }
                } else {
                    notifyAlert("Enter Email Correctly");
                }
            }
        });

    }

    /**
     * Shows the message with a single OK button; the empty listener leaves closing to the dialog's
     * default button behaviour.
     */
    final void notifyAlert(String message){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alert.show();
    }

    ProgressDialog progressDialog;
    Context context;

    private class AsyncSendResetCode extends AsyncTask<Void, Integer, String> {
        /**
         * Set true in onPreExecute and false on cancel; sendResetCode makes no request and returns
         * null unless it is true.
         */
        private boolean running;

        @Override
        protected void onPreExecute() {
            running = true;
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendResetCode();
        }

        private String sendResetCode() {
            if (running) {
                HttpURLConnection urlConnection;
                try {
                    URL url = new URL("https://reset.example/send_reset_mail.php");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    OutputStream out = urlConnection.getOutputStream();
                    BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                    String data = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
                    wr.write(data);
                    wr.flush();
                    wr.close();
                    out.close();
                    InputStream in = urlConnection.getInputStream();
                    // The response is read as ISO-8859-1, and its lines are joined with newlines
                    // and trimmed before being returned as the JSON text.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso_8859_1"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        publishProgress(1);
                        sb.append(line + "\n");
                    }
                    reader.close();
                    in.close();
                    urlConnection.disconnect();
                    return sb.toString().trim();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // Reached on a malformed URL, on an I/O failure or when not running; onPostExecute
            // treats null as a generic failure.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        private void cancelRunning() {
            running = false;
            super.onCancelled();
        }

        @Override
        protected void onCancelled(String s) {
            cancelRunning();
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Stays -1 when the response is not JSON with an integer "success", which leads to the
            // generic retry alert.
            int sResult = -1;
            if (result != null) {
                try {
                    sResult = new JSONObject(result).getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Code 1 opens ResetCodeActivity with the email and closes this screen; code 2
                // means the server has no such email; any other value, e.g. 0, gives the retry
                // message.
                if (sResult == 1) {
                    Intent intent = new Intent(context, ResetCodeActivity.class);
                    intent.putExtra("email", email);
                    startActivity(intent);
                    finish();
                }else  if (sResult == 2) {
                    notifyAlert("This email is not Exist");
                }   else {
                    notifyAlert("Something went wrong. Please try again");
                }
            } else {
                notifyAlert("Something went wrong. Please try again");
            }
        }
    }

}
