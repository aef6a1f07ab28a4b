/*
 * Shows a screen with a single OK button that signs the user out, stops the background broadcast
 * service and restarts the app at the sign-in screen. The steps run in that order inside the click
 * handler, and the activity then finishes so Back does not return here.
 */
package com.dorsafen.myanmar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

public class DeActiveActivity extends AppCompatActivity {
    Context activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deactive_thanks);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is still registered as the support action bar but is hidden, so no bar
        // appears on this screen.
        toolbar.setVisibility(View.GONE);
        activity = this;


        Button homeBtn = (Button) findViewById(R.id.ok_btn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A SplashActivity object is created only to call setLogOut with this activity as
                // the context.
                SplashActivity signOut = new SplashActivity();
                signOut.setLogOut(activity);
                Intent i = new Intent(activity, BackgroundBroadcastService.class);
                stopService(i);
                Intent splashIntent = new Intent(DeActiveActivity.this, SignInActivity.class);
                // NEW_TASK together with CLEAR_TOP starts sign-in so that any activities above an
                // existing SignInActivity in the task are removed.
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(splashIntent);
                finish();
            }
        });

    }
}
