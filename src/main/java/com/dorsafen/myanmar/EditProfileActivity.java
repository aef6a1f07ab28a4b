/*
 * Shows a User passed in the intent as a form of fields, read-only when hidden is set. On save it
 * checks that specialty is filled and a network is up, then copies the trimmed field values into
 * that User. AsyncUpdateProfile posts them all under a non-cancelable progress dialog. On success
 * the values go to SplashActivity.setRegister, and HomeAcivity opens with the updated User.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Edits the signed-in member's profile (extra "object"), then stores it as registered and goes
 * home. With extra "hidden" 1 it only shows another member's profile.
 */
public class EditProfileActivity extends AppCompatActivity {

    User user;
    boolean hidden;
    EditText nameField, genderField, specialtyField, cityField, contactField, designationField, cnicField, pmdcField;
    ProgressDialog progressDialog;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        context = this;
        // Must be a User; every field below is read from it.
        user = (User) getIntent().getSerializableExtra("object");
        // Set before any showField call, because showField reads it to enable or disable each
        // field.
        hidden = getIntent().getIntExtra("hidden", 0) == 1;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing");
        // Neither back nor an outside tap closes the dialog, so it stays until the update returns.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        UrlImageViewHelper.setUrlDrawable((ImageView) findViewById(R.id.profile_pic), user.getPic(), R.drawable.default_pic);
        ((TextView) findViewById(R.id.profile_email)).setText(user.getUserEmail());
        nameField = showField(R.id.profile_name, user.getUserName());
        genderField = showField(R.id.profile_gender, user.getGender());
        specialtyField = showField(R.id.profile_specialty, user.getSpeciality());
        cityField = showField(R.id.profile_city, user.getAddress());
        contactField = showField(R.id.profile_contact, user.getPhone());
        designationField = showField(R.id.profile_designation, user.getIntro());
        cnicField = showField(R.id.profile_cnic, user.getCnin());
        pmdcField = showField(R.id.profile_pmdc, user.getPmdc());

        Button saveButton = (Button) findViewById(R.id.profile_save);
        // Returning before the listener is set leaves a read-only view with no way to save.
        if (hidden) {
            saveButton.setVisibility(View.GONE);
            return;
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Specialty is the only required field; the others may be saved empty.
                if (specialtyField.getText().toString().trim().length() == 0) {
                    notifyAlert("Enter Speciality");
                    return;
                }
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // The User is changed only when a network is up, so an offline tap leaves it
                // untouched.
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    user.setUserName(nameField.getText().toString().trim());
                    user.setGender(genderField.getText().toString().trim());
                    user.setSpeciality(specialtyField.getText().toString().trim());
                    user.setAddress(cityField.getText().toString().trim());
                    user.setPhone(contactField.getText().toString().trim());
                    user.setIntro(designationField.getText().toString().trim());
                    user.setCnin(cnicField.getText().toString().trim());
                    user.setPmdc(pmdcField.getText().toString().trim());
                    new AsyncUpdateProfile().execute();
                } else {
                    notifyAlert("Connect to Internet");
                }
            }
        });
    }

    /**
     * Shows one profile value; "-1", the stored login's mark for a value never set, shows empty.
     * Another member's profile is read-only.
     */
    private EditText showField(int id, String value) {
        EditText field = (EditText) findViewById(id);
        // Comparing from the literal also covers a null value, which setText shows as empty.
        field.setText("-1".equals(value) ? "" : value);
        field.setEnabled(!hidden);
        return field;
    }

    final void notifyAlert(String message) {
        // The OK button only closes the alert.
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

    private class AsyncUpdateProfile extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Checked so a second task does not call show on a dialog already showing.
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends every editable field with the user id; the email is not sent, as it cannot be
            // edited here.
            return FormPost.send("http://app-backend.example/update_profile.php",
                    "id", Integer.toString(user.getUserId()), "name", user.getUserName(), "gender", user.getGender(),
                    "specialty", user.getSpeciality(), "city", user.getAddress(), "contact", user.getPhone(),
                    "designation", user.getIntro(), "cnic", user.getCnin(), "pmdc", user.getPmdc());
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // success is -1 for a null or non-JSON reply, which takes the error alert branch.
            if (FormPost.success(result) == 1) {
                // Called on a new SplashActivity only to reach setRegister, with this activity as
                // the context.
                new SplashActivity().setRegister(user.getUserEmail(), user.getUserId(), user.getUserType(), user.getUserName(), user.getPic(),
                        user.getGender(), user.getSpeciality(), user.getAddress(), user.getPhone(), user.getIntro(), "1",
                        user.getActive(), user.getCnin(), user.getPmdc(), context);
                // Home receives the user type and the updated User, and finish removes this screen
                // from the back stack.
                Intent intent = new Intent(context, HomeAcivity.class);
                intent.putExtra("type", user.getUserType());
                intent.putExtra("object", user);
                startActivity(intent);
                finish();
            } else {
                notifyAlert("Something went wrong. Please try again");
            }
        }
    }
}
