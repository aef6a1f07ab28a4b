/*
 * Validates the form, checks for a connected network, then posts email and password on an
 * AsyncTask and parses the JSON reply. A success value other than 1 shows the credentials alert;
 * otherwise the first server_response entry is copied into a User. An account with active 0 opens
 * AdminAprovalActivity and stores nothing. Any other account is saved through
 * SplashActivity.setRegister and sent with a registered flag to Disclaimer, and this screen
 * finishes.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a member in: a pending account goes to the approval notice, any other account is stored
 * and goes on to the disclaimer.
 */
public class SignInActivity extends AppCompatActivity {

    /**
     * Filled from the fields in the click handler just before execute, and read by doInBackground
     * on the worker thread.
     */
    EditText emailField, passwordField;
    String email = "", password = "";
    ProgressDialog progressDialog;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        context = this;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        emailField = (EditText) findViewById(R.id.signin_email);
        passwordField = (EditText) findViewById(R.id.signin_password);
        Button signInButton = (Button) findViewById(R.id.signin_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailField.getText().toString().trim().length() <= 5) {
                    notifyAlert("Enter Email Correctly");
                } else if (passwordField.getText().toString().length() == 0) {
                    notifyAlert("Enter Password Correctly");
                } else {
                    // With no network, getActiveNetworkInfo returns null; that case and a network
                    // that is not connected both show the alert and send nothing.
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        email = emailField.getText().toString().trim();
                        password = passwordField.getText().toString();
                        new AsyncSignIn().execute();
                    } else {
                        notifyAlert("Connect to Internet");
                    }
                }
            }
        });
        TextView forgotLink = (TextView) findViewById(R.id.forgot_password_link);
        forgotLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so Back from the forgot-password screen returns
                // here.
                startActivity(new Intent(context, ForgotPassActivity.class));
            }
        });
    }

    final void notifyAlert(String message) {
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

    private class AsyncSignIn extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return FormPost.send("http://app-backend.example/login.php", "email", email, "password", password);
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // A null result fails before any JSON parsing, with the generic alert.
            if (result == null) {
                notifyAlert("Something went wrong. Please try again");
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // A missing or non-integer "success" throws JSONException, which the catch below
                // turns into the generic alert.
                if (json.getInt("success") != 1) {
                    notifyAlert("Wrong Email or Password");
                    return;
                }
                // Only the first array element is read; an empty server_response throws
                // JSONException and ends in the generic alert.
                JSONObject member = json.getJSONArray("server_response").getJSONObject(0);
                User user = new User();
                user.setUserId(member.getInt("id"));
                user.setUserType(member.getInt("type"));
                user.setUserName(member.getString("name"));
                user.setUserEmail(member.getString("email"));
                user.setPic(member.getString("pic"));
                user.setGender(member.getString("gender"));
                // Several JSON keys differ from the setters: "specialty" fills speciality, "city"
                // fills address, "contact" fills phone, "designation" fills intro and "cnic" fills
                // cnin.
                user.setSpeciality(member.getString("specialty"));
                user.setAddress(member.getString("city"));
                user.setPhone(member.getString("contact"));
                user.setIntro(member.getString("designation"));
                user.setCnin(member.getString("cnic"));
                user.setPmdc(member.getString("pmdc"));
                user.setActive(member.getInt("active"));
                // Only exactly 0 counts as pending. The approval screen opens without finish, so
                // this form stays beneath it.
                if (user.getActive() == 0) {
                    startActivity(new Intent(context, AdminAprovalActivity.class));
                    return;
                }
                // register is not kept on the User; it goes only to setRegister and into the flag
                // below.
                String register = member.getString("register");
                new SplashActivity().setRegister(user.getUserEmail(), user.getUserId(), user.getUserType(), user.getUserName(), user.getPic(),
                        user.getGender(), user.getSpeciality(), user.getAddress(), user.getPhone(), user.getIntro(), register,
                        user.getActive(), user.getCnin(), user.getPmdc(), context);
                Intent intent = new Intent(context, Disclaimer.class);
                // The flag is 1 only for the exact string "1"; "0", "" or "yes" give 0.
                intent.putExtra("registered", "1".equals(register) ? 1 : 0);
                // The whole User travels as a Serializable extra under "object".
                intent.putExtra("object", user);
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                notifyAlert("Something went wrong. Please try again");
            }
        }
    }
}
