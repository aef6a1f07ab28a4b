/*
 * Checks the new password's length, then posts the email from the starting intent, the typed code
 * and the password on a background AsyncTask. FormPost.success's reading of the reply picks the
 * next step: 1 opens SignInActivity and closes this screen, 2 alerts a wrong code, and any other
 * value gives a generic failure. A progress dialog the user cannot dismiss covers the request.
 */
package com.dorsafen.myanmar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Second step of the password reset: the code the server mailed for the email of extra "email" is
 * sent back with the new password, and the server checks it.
 */
public class ResetCodeActivity extends AppCompatActivity {

    /**
     * The click handler writes code and password just before execute, and doInBackground reads
     * them, with email, on the worker thread.
     */
    EditText codeField, passwordField;
    String email = "", code = "", password = "";
    ProgressDialog progressDialog;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_code);
        context = this;
        // getStringExtra returns null when the intent has no "email" extra, replacing the ""
        // default.
        email = getIntent().getStringExtra("email");

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing");
        // With both cancel paths off, the dialog stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        codeField = (EditText) findViewById(R.id.reset_code);
        passwordField = (EditText) findViewById(R.id.reset_new_password);
        Button resetButton = (Button) findViewById(R.id.submitNewPassword);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the password is checked: fewer than 6 characters, such as "abc12", shows
                // the alert. The code may be empty, and it is trimmed while the password is not.
                if (passwordField.getText().toString().length() < 6) {
                    notifyAlert("Enter Password Correctly");
                } else {
                    code = codeField.getText().toString().trim();
                    password = passwordField.getText().toString();
                    // An AsyncTask instance runs only once, so each click makes a new one.
                    new AsyncResetPassword().execute();
                }
            }
        });
    }

    /**
     * The OK handler does nothing; pressing the button still dismisses the dialog.
     */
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

    private class AsyncResetPassword extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return FormPost.send("https://reset.example/reset_password.php", "email", email, "code", code, "password", password);
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            int success = FormPost.success(result);
            if (success == 1) {
                startActivity(new Intent(context, SignInActivity.class));
                // Finishing drops this screen from the back stack, so Back from sign-in does not
                // return to the code form.
                finish();
            } else if (success == 2) {
                notifyAlert("Wrong Code");
            } else {
                notifyAlert("Something went wrong. Please try again");
            }
        }
    }
}
