/*
 * Acts as a two-choice menu: one panel opens the drugs screen and the other opens the interactions
 * screen. Both choices go into content_frame with a back-stack entry, so Back returns to this
 * menu. A footer with home and contact icon buttons replaces the screen without a back-stack
 * entry. checkForProfile chooses between a profile editor and a discussion list, based on whether
 * the logged-in user has a speciality set.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DrugsDIFragment extends Fragment {

    private TextView mHomeFooterButtonIcon;
    private TextView mContactFooterButtonIcon;
    /**
     * Set in onCreateView before inializeFooter and checkForProfile use it.
     */
    private Context mContext;

    /**
     * Reads the logged-in user through a new SplashActivity instance, and expects a non-null user
     * because getSpeciality is called on it directly. An unset speciality opens
     * EditProfileActivity with the extras registered 0, the user type and the user object. Any
     * other value opens DiscussionListFragment.
     */
    private void checkForProfile(Context context) {
        SplashActivity splashActivity = new SplashActivity();
        User user = splashActivity.getLoggedInUser(context);
        // A speciality of null, "" or "-1" counts as unset; for example "-1" fails the equals
        // check on the last clause and goes to the profile editor.
        if (user.getSpeciality() == null || (user.getSpeciality() != null && user.getSpeciality().equals("")) || (user.getSpeciality() != null && user.getSpeciality().equals("-1"))) {
            Intent editProfileIntent = new Intent(mContext, EditProfileActivity.class);
            editProfileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            editProfileIntent.putExtra("registered", 0);
            editProfileIntent.putExtra("type", user.getUserType());
            editProfileIntent.putExtra("object", user);
            startActivity(editProfileIntent);

        } else {
            android.app.FragmentManager mFragmentManager = getFragmentManager();
            android.app.FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

            DiscussionListFragment discussionListFragment = new DiscussionListFragment();

            mFragmentTransaction.replace(R.id.content_frame, discussionListFragment);
            // Recorded under the name "post", so Back leaves the discussion list and returns to
            // this screen.
            mFragmentTransaction.addToBackStack("post");

            mFragmentTransaction.commit();

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_drug_di, container, false);

        // Must be set before inializeFooter runs below, because it reads mContext for the
        // typeface.
        mContext = getActivity();

        LinearLayout linearLayoutDrug = (LinearLayout) view.findViewById(R.id.main_view_1);
        LinearLayout linearLayoutDI = (LinearLayout) view.findViewById(R.id.main_view_2);

        linearLayoutDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.FragmentManager mFragmentManager = getFragmentManager();
                android.app.FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

                DrugsFragment drugsFragment = new DrugsFragment();
                // Order relative to replace does not matter; the transaction is recorded on the
                // back stack as a whole when committed, so Back returns here.
                mFragmentTransaction.addToBackStack("onlie");
                mFragmentTransaction.replace(R.id.content_frame, drugsFragment);

                mFragmentTransaction.commit();

            }
        });

        linearLayoutDI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                android.app.FragmentManager mFragmentManager = getFragmentManager();
                android.app.FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

                DrugInteractionsFragment drugInteractionsFragment = new DrugInteractionsFragment();
                // Same pattern as the drugs panel: the interactions screen replaces content_frame,
                // and Back restores this menu.
                mFragmentTransaction.addToBackStack("oline");
                mFragmentTransaction.replace(R.id.content_frame, drugInteractionsFragment);

                mFragmentTransaction.commit();
            }
        });

        inializeFooter(view);

        return view;

    }

    /**
     * Finds the two footer TextViews, applies the icon typeface so their text draws as icons, and
     * sets click handlers; both views must exist in the fragment_drug_di layout.
     */
    private void inializeFooter(View view) {
        mHomeFooterButtonIcon = (TextView) view.findViewById(R.id.fab_home);
        mContactFooterButtonIcon = (TextView) view.findViewById(R.id.fav_contact);

        Typeface fontAwesome = FontManager.getTypeface(mContext.getApplicationContext(),
                "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(fontAwesome);
        mContactFooterButtonIcon.setTypeface(fontAwesome);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to MainFragment without a back-stack entry, so Back does not come back
                // to this menu.
                android.app.FragmentManager mFragmentManager = getFragmentManager();
                android.app.FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

                MainFragment mainFragment = new MainFragment();

                mFragmentTransaction.replace(R.id.content_frame, mainFragment);

                mFragmentTransaction.commit();
            }
        });

        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact screen without a back-stack entry.
                android.app.FragmentManager mFragmentManager = getFragmentManager();
                android.app.FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

                ContactFragment contactFragment = new ContactFragment();
                mFragmentTransaction.replace(R.id.content_frame, contactFragment);
                mFragmentTransaction.commit();

            }
        });

    }
}
