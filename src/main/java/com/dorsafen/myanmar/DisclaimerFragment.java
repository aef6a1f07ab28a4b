/*
 * Shows the disclaimer layout with a four-icon footer for home, logout, disclaimer and contact.
 * onCreateView stores the host activity before building the footer, because the icon font lookup
 * and the logout handler both use it. Home, disclaimer and contact replace the content frame
 * without adding to the back stack. Logout calls setLogOut, starts sign-in with the top of the
 * task cleared and finishes the host activity.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DisclaimerFragment extends Fragment {
    private TextView mDisclaimerFooterButtonIcon;
    private TextView mLogoutFooterButtonIcon;
    private TextView mHomeFooterButtonIcon;
    private TextView mContactFooterButtonIcon;
    Context activity;

    private void inializeFooter(View view){
        mHomeFooterButtonIcon = (TextView) view.findViewById(R.id.homefooterButtonIcon);
        mLogoutFooterButtonIcon = (TextView) view.findViewById(R.id.logoutfooterButtonIcon);
        mDisclaimerFooterButtonIcon = (TextView) view.findViewById(R.id.disclaimerfooterButtonIcon);
        mContactFooterButtonIcon = (TextView) view.findViewById(R.id.contactfooterButtonIcon);

        // Every footer view uses this icon font so that its text shows as an icon glyph.
        Typeface iconFont = FontManager.getTypeface(activity.getApplicationContext(), "fontawesome-webfont.ttf");

        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mDisclaimerFooterButtonIcon.setTypeface(iconFont);
        mContactFooterButtonIcon.setTypeface(iconFont);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment contentFragment = new MainFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, contentFragment);
                transaction.commit();
            }
        });
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A SplashActivity object is created only to call setLogOut with the stored
                // activity context.
                SplashActivity signOut = new SplashActivity();
                signOut.setLogOut(activity);
                Intent splashIntent = new Intent(activity, SignInActivity.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(splashIntent);
                // Finishes the host activity rather than just this fragment, so Back cannot return
                // to the signed-in screens.
                getActivity().finish();
            }
        });

        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the disclaimer icon replaces the current disclaimer with a fresh
                // instance of the same fragment.
                DisclaimerFragment contentFragment = new DisclaimerFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, contentFragment);
                transaction.commit();
            }
        });

        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactFragment contentFragment = new ContactFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, contentFragment);
                transaction.commit();
            }
        });
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.disclaimer_actionbar, container, false);
        // Must be set before inializeFooter, which uses it for the font and for logout.
        activity=getActivity();
        inializeFooter(view);

        return view;
    }

}
