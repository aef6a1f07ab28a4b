package com.dorsafen.myanmar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The signed-in home: every section is a fragment shown in R.id.content_frame. It also starts the
 * background checks.
 */
public class HomeAcivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Called on every create. The service's onStartCommand drops its pending check, so no
        // second loop starts.
        startService(new Intent(this, BackgroundBroadcastService.class));

        Fragment fragment;
        String notifyId = getIntent().getStringExtra("notify_id");
        // Set only by a BackgroundBroadcastService notification.
        if (notifyId != null) {
            // Opened from a new-discussion notification: show that discussion.
            fragment = new DiscussionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("notify_id", notifyId);
            fragment.setArguments(bundle);
        } else {
            fragment = new MainFragment();
        }
        // replace, so the start fragment takes the place of anything already in the frame.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Clears the stored login, stops the background checks and returns to sign-in. Works from the
     * given context alone, so it may be called on an instance made with new.
     */
    public void logout(Context context) {
        new SplashActivity().setLogOut(context);
        // Stopping the service runs its onDestroy, which removes the pending check.
        context.stopService(new Intent(context, BackgroundBroadcastService.class));
        Intent intent = new Intent(context, SignInActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the sign-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // Only an Activity can be finished. Any other context just starts sign-in.
        if (context instanceof Activity)
            ((Activity) context).finish();
    }
}
