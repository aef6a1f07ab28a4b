/*
 * Shows a splash layout, rebuilds a User from string entries in the default shared preferences,
 * and after a two-second background wait opens one of two screens. If someone is signed in, it
 * opens the home screen and passes that User as an extra; otherwise it opens the sign-in screen.
 * The helper methods share the same preference keys: setLogIn and setRegister store the non-empty
 * values they are given, setLogOut overwrites the profile keys with sentinels, and getLoggedInUser
 * reads them back. The "email" entry works as the session flag, where "logout" means nobody is
 * signed in. Numbers are stored as strings and parsed back with Integer.parseInt.
 */
package com.dorsafen.myanmar;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity  {

    Context activityContext;
    private SharedPreferences myShare;
    private String register;
    User loggedInUser;

    private IntentFilter mIntentFilter;

    /**
     * Builds a User from the default preferences, using the same sentinels setLogOut writes
     * ("logout", "*", "-1", "0") as defaults for absent keys. Integer.parseInt throws
     * NumberFormatException if "id", "type" or "active" holds a non-numeric string; values stored
     * by setLogIn or setRegister come from ""+int, so they parse back.
     */
    public User getLoggedInUser(Context mContext)
    {
        SharedPreferences member = PreferenceManager.getDefaultSharedPreferences(mContext);
        User currentUser = new User();

        int id = Integer.parseInt(member.getString("id", "-1"));
        int type = Integer.parseInt(member.getString("type", "-1"));

        String email = member.getString("email", "logout");
        String name = member.getString("name", "*");
        String pic = member.getString("pic", "*");

        currentUser.setUserId(id);
        currentUser.setUserType(type);
        currentUser.setUserEmail(email);
        currentUser.setUserName(name);
        currentUser.setActive(0);
        currentUser.setPic(pic);

        String gender = member.getString("gender", "-1");
        String specialty = member.getString("specialty", "-1");
        String address = member.getString("address", "-1");
        String phone = member.getString("phone", "-1");
        String intro = member.getString("intro", "-1");

        String cnic = member.getString("cnic", "-1");
        String pmdc = member.getString("pmdc", "-1");

        int active = Integer.parseInt(member.getString("active", "0"));

        currentUser.setGender(gender);
        currentUser.setSpeciality(specialty);
        currentUser.setAddress(address);
        currentUser.setPhone(phone);
        currentUser.setIntro(intro);
        currentUser.setCnin(cnic);
        currentUser.setPmdc(pmdc);
        currentUser.setActive(active);
        return currentUser;
    }


    /**
     * Loads the stored session into loggedInUser, reading the same keys as getLoggedInUser plus
     * "rating". It then starts a timer thread whose finally block picks the next screen, so the
     * choice is made whether the sleep completes or not.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        activityContext = this;
        loggedInUser = new User();

        myShare = PreferenceManager.getDefaultSharedPreferences(activityContext);

        // With no stored email the default "logout" applies, so a first launch ends on the sign-in
        // screen.
        loggedInUser.setUserEmail(myShare.getString("email", "logout"));
        loggedInUser.setUserName(myShare.getString("name", "*"));
        loggedInUser.setPic(myShare.getString("pic", "*"));
        loggedInUser.setUserId(Integer.parseInt(myShare.getString("id", "-1")));

        loggedInUser.setGender(myShare.getString("gender", "-1"));
        loggedInUser.setSpeciality(myShare.getString("specialty", "-1"));
        loggedInUser.setAddress(myShare.getString("address", "-1"));
        loggedInUser.setCnin(myShare.getString("cnic", "-1"));
        loggedInUser.setPmdc(myShare.getString("pmdc", "-1"));
        loggedInUser.setPhone(myShare.getString("phone", "-1"));
        loggedInUser.setIntro(myShare.getString("intro", "-1"));
        loggedInUser.setActive(Integer.parseInt(myShare.getString("active", "0")));
        loggedInUser.setRating(myShare.getString("rating", "0"));
        loggedInUser.setUserType(Integer.parseInt(myShare.getString("type", "-1")));

        mIntentFilter = new IntentFilter();

        mIntentFilter.addAction("");

        // The wait runs on its own Thread rather than the main thread, so the splash layout stays
        // drawn meanwhile; startActivity and finish are then called from this thread.
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    // an interrupted wait just moves on to the next screen
                } finally {
                    // isFinishing keeps the thread from opening a screen when the activity was
                    // already closed during the two seconds, for example by the Back key.
                    if (isFinishing()) {
                        // the user left during the wait
                    } else if (!loggedInUser.getUserEmail().equals("logout")) {
                        Intent intent = new Intent(activityContext, com.dorsafen.myanmar.HomeAcivity.class);
                        intent.putExtra("type",loggedInUser.getUserType());
                        // This putExtra overload takes User as Parcelable or Serializable; the
                        // home screen receives the whole record as well as the separate "type"
                        // extra.
                        intent.putExtra("object", loggedInUser);
                        startActivity(intent);
                        // finish takes the splash off the back stack, so Back from the next screen
                        // does not return here.
                        finish();
                    }
                    else
                    {
                        Intent intent = new Intent(activityContext, com.dorsafen.myanmar.SignInActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        };
        timerThread.start();
    }



    /**
     * Stores a sign-in. A null or empty email, name or pic is skipped, so the value stored earlier
     * stays. id and type are always written as decimal strings, for example id 42 becomes "42".
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    public void setLogIn(String email, int id, int type, String name, String pic, Context mContext)
    {
        SharedPreferences member = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = member.edit();

        if(email!=null && !email.equals(""))
            editor.putString("email", email);

        if(name!=null && !name.equals(""))
            editor.putString("name", name);

        if(pic!=null && !pic.equals(""))
            editor.putString("pic", pic);

        editor.putString("id",""+id);
        editor.putString("type",""+type);
        editor.apply();
    }



    /**
     * Resets the profile keys to the defaults their readers use, so a later read looks like a
     * first run. Setting "email" to "logout" is what sends the next launch to sign-in; "register"
     * becomes "0", and "rating" is left as it was.
     */
    public void setLogOut(Context mContext)
    {
        SharedPreferences member = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = member.edit();

        editor.putString("email", "logout");
        editor.putString("name", "*");
        editor.putString("pic", "*");
        editor.putString("id","-1");
        editor.putString("type","-1");

        editor.putString("gender","-1");
        editor.putString("specialty","-1");
        editor.putString("address","-1");
        editor.putString("phone","-1");
        editor.putString("pmdc","-1");
        editor.putString("cnic","-1");
        editor.putString("intro","-1");
        editor.putString("register","0");

        editor.putString("active","0");
        editor.apply();
    }


    /**
     * Stores a full profile using the same skip rule as setLogIn: each string field is written
     * only when it is non-null and non-empty, so blank form fields keep the stored value. id, type
     * and active are always written in string form.
     */
    public void setRegister(String email, int id, int type, String name, String pic, String gender, String specialty, String address, String phone, String intro, String register,int active, String cnic, String pmdc, Context mContext)
    {
        SharedPreferences member = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = member.edit();

        if(email!=null && !email.equals(""))
            editor.putString("email", email);

        if(name!=null && !name.equals(""))
            editor.putString("name", name);

        if(pic!=null && !pic.equals(""))
            editor.putString("pic", pic);

        editor.putString("id",""+id);
        editor.putString("type",""+type);

        if(gender!=null && !gender.equals(""))
            editor.putString("gender",gender);

        if(specialty!=null && !specialty.equals(""))
            editor.putString("specialty",specialty);

        if(address!=null && !address.equals(""))
            editor.putString("address",address);

        if(phone!=null && !phone.equals(""))
            editor.putString("phone",phone);

        if(intro!=null && !intro.equals(""))
            editor.putString("intro",intro);

        if(cnic!=null && !cnic.equals(""))
            editor.putString("cnic",cnic);

        if(pmdc!=null && !pmdc.equals(""))
            editor.putString("pmdc",pmdc);

        if(register!=null && !register.equals(""))
            editor.putString("register",register);

        editor.putString("active",""+active);
        editor.apply();
    }


}
