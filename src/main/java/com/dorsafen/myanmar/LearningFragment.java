/*
 * Shows a menu of three tiles and a two-button footer, each of which swaps the fragment in
 * content_frame. The exchange tile is the exception: it may open the profile editor instead.
 * onCreateView stores the hosting activity in context before anything uses it, then wires the
 * tiles and the footer. Tile transactions go on the back stack so Back returns here; footer
 * transactions do not.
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
import android.widget.LinearLayout;
import android.widget.TextView;

public class LearningFragment extends Fragment {
    Context context;
    private TextView mHomeFooterButtonIcon, mContactFooterButtonIcon;

    /**
     * Opens the discussion list only if the logged-in user has a speciality; a null, empty or "-1"
     * speciality sends the user to EditProfileActivity with registered 0, the user type and the
     * user object.
     */
    final void checkForProfile(Context context){
        SplashActivity splashActivity = new SplashActivity();
        User user = splashActivity.getLoggedInUser(context);
        if (user.getSpeciality() == null || user.getSpeciality().equals("") || user.getSpeciality().equals("-1")) {
            // The intent is built with the context field, while the user lookup used the
            // parameter; both hold the hosting activity when called from the exchange tile.
            Intent intent = new Intent(this.context, EditProfileActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("registered", 0);
            intent.putExtra("type", user.getUserType());
            intent.putExtra("object", user);
            startActivity(intent);
        } else {
            DiscussionListFragment discuFragment = new DiscussionListFragment();
            FragmentTransaction discusstransaction = getFragmentManager().beginTransaction();
            discusstransaction.replace(R.id.content_frame, discuFragment);
            // Added to the back stack under "post", so Back returns to this menu.
            discusstransaction.addToBackStack("post");
            discusstransaction.commit();

        }
    }

    private void inializeFooter(View view) {
        mHomeFooterButtonIcon = (TextView) view.findViewById(R.id.btn_footer_home_icon);
        mContactFooterButtonIcon = (TextView) view.findViewById(R.id.btn_footer_contact_icon);
        // Needs context to be set; onCreateView assigns it before calling this method.
        Typeface font = FontManager.getTypeface(context.getApplicationContext(), FontManager.FONTAWESOME);
        mHomeFooterButtonIcon.setTypeface(font);
        mContactFooterButtonIcon.setTypeface(font);
        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Home and contact replace the fragment without adding to the back stack.
                MainFragment mainFragment = new MainFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, mainFragment);
                transaction.commit();
            }
        });
        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactFragment contFragment = new ContactFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, contFragment);
                transaction.commit();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_learning, container, false);
        // Must come before the listeners and inializeFooter below, which all read context.
        context = getActivity();
        LinearLayout layLearnExchange = (LinearLayout) rootView.findViewById(R.id.lay_exchange);
        LinearLayout layLearnLounge = (LinearLayout) rootView.findViewById(R.id.lay_lounge);
        LinearLayout layVideo = (LinearLayout) rootView.findViewById(R.id.lay_video);
        layLearnExchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkForProfile(context);
            }
        });
        layLearnLounge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back stack names "chat" and "yout" label these transactions, so the
                // FragmentManager can pop them by name.
                PicsFragment onlineMembers = new PicsFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.addToBackStack("chat");
                transaction.replace(R.id.content_frame, onlineMembers);
                transaction.commit();
            }
        });
        layVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YoutubeFragment ytFragment = new YoutubeFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.addToBackStack("yout");
                transaction.replace(R.id.content_frame, ytFragment);
                transaction.commit();
            }
        });
        inializeFooter(rootView);

        return rootView;
    }
}
