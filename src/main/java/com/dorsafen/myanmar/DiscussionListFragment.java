/*
 * Shows a paged list of discussion posts and lets the user switch between newest and
 * most-commented order, open a post, start a new one, or move to other screens from the footer.
 * When the PagingListView asks for more items, onLoadMoreItems starts an AsyncGetDiscussion. That
 * task reads and updates the package-visible fields category, offset, newest, hasMoreItems,
 * isFirstPage, discussionList and adapter. onCreateView wires the views, resets the paging state
 * and asks for external storage permission; once the permission is granted, it creates a media
 * folder. Navigation replaces R.id.content_frame with another fragment.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.paging.listview.PagingListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class DiscussionListFragment extends Fragment{

    Context context;
    PagingListView listView;
    DiscussionDataAdapter adapter;
    /**
     * Untyped list of Post objects, shared with the adapter and filled by AsyncGetDiscussion.
     */
    ArrayList discussionList;
    private String[]mCategoryList;
    private int limit;
    private FloatingActionButton mFabButton;

    /**
     * hasMoreItems decides whether a load request is sent; isFirstPage makes the next loaded page
     * replace the list instead of appending to it.
     */
    boolean hasMoreItems=true, isFirstPage=true;
    String category = "all";
    /**
     * offset is the server row offset, advanced by 20 per loaded page; newest is sent as a
     * parameter, and the value 0 also triggers sorting of the first page by comment count.
     */
    int offset=0,newest=1;
    //1 and 0 newest and most commented resp

    private TextView mNewestbutton,mMostDiscussbutton;
    private TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon, mDisclaimerFooterButtonIcon, mContactFooterButtonIcon;

    /**
     * The folder is under the external storage root and is created by creatFolder once write
     * permission is held.
     */
    private File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Cardiopedia"); // storage of cardiopedia files
    public DiscussionListFragment() {
        String[] categories = new String[] {"All Categories", "Obstetrician", "Gynecologist", "Sonologist/Ultrasound Technician",
                "Infertility specialist", "Diabetic Gynecologist", "Birth Control"};
    }

    /**
     * Without the permission, this only requests it with code 100 and returns;
     * onRequestPermissionsResult calls back here after a grant. An existing folder is left as is,
     * and a failed mkdirs shows a toast.
     */
    private void creatFolder(Context context){
        if (ContextCompat.checkSelfPermission(context,
                WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, or was denied before: ask (again), as the folder can't be made without it
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{WRITE_EXTERNAL_STORAGE},
                    100);
        }
        else {
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Toast.makeText(context, "Not Created", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Holds the last line read by AsyncGetDiscussion, which ends at null once the response is
     * consumed.
     */
    String line="";
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 100 is the request made in creatFolder; other codes fall through and are
        // ignored.
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, create the storage folder
                    creatFolder(context);
                } else {
                    // Permission denied
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                return;
            }
        }
    }

    /**
     * The icon font lets each footer TextView's text show as an icon glyph. Home, Disclaimer and
     * Contact replace the content frame without adding to the back stack, so Back does not return
     * to this list.
     */
    private void inializeFooter(View view) {
        mHomeFooterButtonIcon = (TextView) view.findViewById(R.id.button_home_footer_icon);
        mLogoutFooterButtonIcon = (TextView) view.findViewById(R.id.button_logout_footer_icon);
        mDisclaimerFooterButtonIcon = (TextView) view.findViewById(R.id.button_disclaimer_footer_icon);
        mContactFooterButtonIcon = (TextView) view.findViewById(R.id.button_contact_footer_icon);

        Typeface font = FontManager.getTypeface(context.getApplicationContext(), "fontawesome-webfont.ttf");

        // set typeface of font for all icons
        mHomeFooterButtonIcon.setTypeface(font);
        mLogoutFooterButtonIcon.setTypeface(font);
        mDisclaimerFooterButtonIcon.setTypeface(font);
        mContactFooterButtonIcon.setTypeface(font);

        // Onclick listener for footer
        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment mainFragment = new MainFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, mainFragment);
                transaction.commit();
            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls setLogOut, then opens SignInActivity with NEW_TASK and CLEAR_TOP and
                // finishes the host activity.
                SplashActivity sa = new SplashActivity();
                sa.setLogOut(context);
                final Intent i = new Intent(context, SignInActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().finish();
            }
        });

        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisclaimerFragment disclaimerFragment = new DisclaimerFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, disclaimerFragment);
                transaction.commit();
            }
        });

        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactFragment contactFragment = new ContactFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, contactFragment);
                transaction.commit();
            }
        });
    }

    /**
     * Only highlights the button and sets the flag; the caller resets paging and reloads.
     */
    final void setMostDiscussed()
    {
        mMostDiscussbutton.setTextColor(Color.parseColor("#045ea9"));
        mNewestbutton.setTextColor(Color.parseColor("#9b9b9b"));
        newest=0;
    }

    final void setNewest()
    {
        mMostDiscussbutton.setTextColor(Color.parseColor("#9b9b9b"));
        mNewestbutton.setTextColor(Color.parseColor("#045ea9"));
        newest=1;
    }

    private void setPagingListner() {
        listView.setPagingableListener(new PagingListView.Pagingable() {
            public void onLoadMoreItems() {
                // When the last page is already known, this ends the loading state at once, so no
                // request is sent.
                if (DiscussionListFragment.this.hasMoreItems) {
                    new AsyncGetDiscussion(DiscussionListFragment.this).execute();
                } else {
                    DiscussionListFragment.this.listView.onFinishLoading(false, null);
                }
            }
        });
    }

    /**
     * Sorts in place by descending comment count, parsed from strings, and returns the same list;
     * for example, counts "3", "12", "0" become 12, 3, 0.
     */
    final ArrayList sortList(ArrayList arrayList)
    {
        Collections.sort(arrayList, new Comparator<Post>()
        {
            @Override
            public int compare(Post o1, Post o2)
            {
                return Integer.parseInt(o2.getPostCommentCount()) - Integer.parseInt(o1.getPostCommentCount());
            }
        });
        return arrayList;
    }

    /**
     * Initializing components
     * @param inflater
     * @param container
     * @param savedInstanceState
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_discussionlist, container, false);
        context = getActivity();
        inializeFooter(view);
        creatFolder(context);
        listView = (PagingListView)view.findViewById(R.id.discussion_list_view);
        mFabButton=(FloatingActionButton) view.findViewById(R.id.fab_create_discussion);
        mNewestbutton=(TextView) view.findViewById(R.id.newest_button);
        mMostDiscussbutton=(TextView) view.findViewById(R.id.most_discussed_button);
        // The adapter is built on this list instance, so notifyDataSetChanged shows the items that
        // the task adds to it.
        discussionList = new ArrayList();
        adapter = new DiscussionDataAdapter(context, R.layout.list_item_discussion, discussionList);
        listView.setAdapter(adapter);
        listView.setHasMoreItems(true);

        // Field values outlive a recreated view, so paging restarts from the first page each time
        // the view is built.
        offset=0; hasMoreItems=true; isFirstPage=true;

        setPagingListner();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen Post is passed serialized to DiscussionFragment; adding the
                // transaction to the "DiscussionList" back stack lets Back return here.
                Post discussion = (Post) parent.getAdapter().getItem(position);

                DiscussionFragment discussionFragment = new DiscussionFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("discussion", discussion);
                discussionFragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, discussionFragment);
                transaction.addToBackStack("DiscussionList");
                transaction.commit();
            }
        });

        mFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateDiscussionFragment createDiscussionFragment = new CreateDiscussionFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, createDiscussionFragment);
                transaction.addToBackStack("DiscussionList");
                transaction.commit(); }
        });

        mNewestbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewest();
                offset=0; hasMoreItems=false; isFirstPage=true;

                // The new fragment starts from its field defaults (newest 1, offset 0, category
                // "all"), so it loads in newest order; the state set above stays on this instance.
                DiscussionListFragment discussionListFragment = new DiscussionListFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, discussionListFragment);
                transaction.commit();}
        });

        mMostDiscussbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMostDiscussed();
                offset=0; hasMoreItems=false; isFirstPage=true;
                // Most-commented order reloads in place: the list is emptied and shown empty, and
                // a task starts directly with isFirstPage true, so the result replaces the list
                // and is sorted.
                discussionList.clear();
                adapter.notifyDataSetChanged();
                listView.setHasMoreItems(true);
                new AsyncGetDiscussion(DiscussionListFragment.this).execute();}
        });
        return view;
    }



}
