/*
 * Shows the signed-in user's own discussions in a paging list and lets the user delete one of
 * them. onCreateView wires the footer navigation, asks for storage permission so a folder can be
 * created, and binds the discussions list to an adapter. It then registers a paging listener that
 * starts an AsyncGetDiscussion for each page of 20 rows. Paging state lives in the fragment fields
 * offset, hasMore and refreshing, which the task reads and updates when a page arrives. A long
 * press stores the row's id in selectedDiscussionId and asks for confirmation. On Yes,
 * AsyncDeleteDiscussion posts that id, and on success the fragment replaces itself with a fresh
 * instance that reloads from the first page.
 */
package com.dorsafen.myanmar;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.paging.listview.PagingListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionMyListFragment extends Fragment {
    private String mCategory;
    private FloatingActionButton mFabButton;
    private TextView mMyDiscussionbutton;
    /**
     * List view from the paging library: its Pagingable callback asks for more rows, and
     * onFinishLoading is how the tasks report that a load ended.
     */
    PagingListView pagingListView;
    /**
     * Raw list of Post objects backing discussionAdapter; AsyncGetDiscussion appends each page to
     * it and clears it on the first page.
     */
    ArrayList discussions;
    DiscussionDataAdapter discussionAdapter;
    /**
     * Set to false once a page comes back with fewer than 20 rows; the paging listener then stops
     * issuing requests.
     */
    boolean hasMore = true;
    /**
     * Stays true until the first non-empty page arrives; while true, onPostExecute clears
     * discussions before appending, so the first page replaces anything already listed.
     */
    boolean refreshing = true;
    /**
     * Number of rows already requested, sent as the offset parameter; it grows by 20 per non-empty
     * page, e.g. 0, then 20, then 40.
     */
    int offset = 0;
    private int limit;

    private TextView mHomeFooterButtonIcon;
    private TextView mLogoutFooterButtonIcon;
    private TextView mContactFooterButtonIcon;
    private TextView mDisclaimerFooterButtonIcon;
    /**
     * Folder under the external storage root, evaluated when the fragment is constructed;
     * creatFolder makes it only once write permission is held.
     */
    private File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Cardiopedia");
    /**
     * Host activity captured in onCreateView and used as the Context for dialogs, toasts and both
     * tasks; it is null until onCreateView runs.
     */
    Context activity;


    /**
     * Creates mediaStorageDir when write permission is granted; otherwise requests it with code
     * 100, and onRequestPermissionsResult calls back here once it is granted.
     */
    private void creatFolder(Context context ){

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // not granted, or denied before: ask (again), as the folder can't be made without it
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        } else {
            // mkdirs returns false when the directory already exists, so without this check the
            // failure toast would appear on every visit after the first.
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Toast.makeText(context, "Not Created", Toast.LENGTH_LONG).show();
                }
            }
        }


    }

    /**
     * Binds the four footer TextViews, gives them the icon font and attaches navigation to each;
     * activity must already be set, because the font lookup uses its application context.
     */
    private void inializeFooter(View view) {

        mHomeFooterButtonIcon = (TextView) view.findViewById(R.id.home_footer_icon);
        mLogoutFooterButtonIcon = (TextView) view.findViewById(R.id.logout_footer_icon);
        mDisclaimerFooterButtonIcon = (TextView) view.findViewById(R.id.disclaimer_footer);
        mContactFooterButtonIcon = (TextView) view.findViewById(R.id.contact_footer_icon);

        // One Typeface is loaded and shared by all four views so their text renders as icon
        // glyphs.
        Typeface iconFont = FontManager.getTypeface(activity.getApplicationContext(), "fontawesome-webfont.ttf");

        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mDisclaimerFooterButtonIcon.setTypeface(iconFont);
        mContactFooterButtonIcon.setTypeface(iconFont);


        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Home replaces the content frame without a back stack entry, so Back does not
                // return to this list.
                Fragment fragment = new MainFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                transaction.commit();

            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored login, starts sign-in with CLEAR_TOP and NEW_TASK, then
                // finishes the host activity so the list can't be reached again with Back.
                new SplashActivity().setLogOut(activity);
                Intent intent = new Intent(activity, SignInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();



            }
        });

        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disclaimer and Contact below follow the same pattern: replace the content frame,
                // no back stack entry.
                Fragment fragment = new DisclaimerFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                transaction.commit();
            }
        });

        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new ContactFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                transaction.commit();

            }
        });

    }

    /**
     * Posts selectedDiscussionId to the delete endpoint off the UI thread, shows a blocking
     * progress dialog meanwhile, and reports the outcome in an alert; it keeps the fragment to
     * reach its activity and fragment manager.
     */
    private class AsyncDeleteDiscussion extends AsyncTask {

        private DiscussionMyListFragment fragment;
        private ProgressDialog progressDialog;

        AsyncDeleteDiscussion(DiscussionMyListFragment fragment) {
            super();
            this.fragment = fragment;
            // The dialog is built in the constructor, so the task must be created on the UI thread
            // after activity is set; notifyAlertForDelete does this from a dialog click.
            progressDialog = new ProgressDialog(this.fragment.activity);
        }

        @Override
        protected void onPreExecute() {

            progressDialog.setMessage("Deleting Discussion ..");
            // Not cancelable by Back or an outside touch, so the user can't act on the list while
            // the delete is in flight.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        }


        @Override
        protected Object doInBackground(Object[] objects) {
            return sendDeleteRequest();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {

        }

        @Override
        protected void onCancelled(Object o) {
            // On cancel, the list is told loading ended with false and no items.
            pagingListView.onFinishLoading(false, null);
            super.onCancelled();
        }

        private void handleCancelled() {
            pagingListView.onFinishLoading(false, null);
            super.onCancelled();
        }


        /**
         * Sends a form-encoded body "id=<selectedDiscussionId>", e.g. "id=42", and returns the
         * whole response with lines joined by newlines and trimmed; a MalformedURLException or
         * IOException yields null, which onPostExecute reports as a network error.
         */
        private String sendDeleteRequest() {

            String urlString = "http://api.example/delete_discussion_byid.php";

            try {

                URL url = new URL(urlString);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                // The value is in milliseconds and covers only establishing the connection.
                httpURLConnection.setConnectTimeout(100000);

                OutputStream outputStream = httpURLConnection.getOutputStream();

                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                String data =
                        URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(selectedDiscussionId, "UTF-8");

                bufferedWriter.write(data);
                bufferedWriter.flush();
                // The body must be written and closed before getInputStream, which sends the
                // request and throws an IOException for an HTTP error status, landing in the catch
                // below.
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                // This response is decoded as ISO-8859-1, while the list request below uses UTF-8.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                StringBuilder stringBuilder = new StringBuilder();

                while ((responseLine = bufferedReader.readLine()) != null) {
                    publishProgress(1);
                    // Append server response in string
                    stringBuilder.append(responseLine).append("\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

                return stringBuilder.toString().trim();


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;


        }


        @Override
        protected void onPostExecute(Object o) {

            // Starts at -1, so a reply that isn't JSON or lacks "success" keeps -1 after the
            // caught JSONException and gets the failure alert.
            int success = -1;

            String result = (String) o;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    success = jsonObject.getInt("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only exactly 1 counts as success; e.g. {"success":0} shows "Delete Failed".
                if (success == 1) {
                    notifyAlert("Discussion Deleted Successfully", fragment.activity);

                    // Reloads by swapping in a new instance, which starts at offset 0 with
                    // refreshing true, so the list is fetched again without the deleted row; no
                    // back stack entry is added.
                    Fragment myFragment = new DiscussionMyListFragment();
                    FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, myFragment);
                    transaction.commit();
                }
                else
                    notifyAlert("Delete Failed. Please try again", fragment.activity);

            } else {
                notifyAlert("Network Error. Please try again", fragment.activity);
            }


        }

        private void handleProgressUpdate() {}

        private void onPostExecute(String result) {

            int success = -1;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    success = jsonObject.getInt("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (success == 1) {
                    notifyAlert("Discussion Deleted Successfully", fragment.activity);

                    Fragment myFragment = new DiscussionMyListFragment();
                    FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, myFragment);
                    transaction.commit();
                }
                else
                    notifyAlert("Delete Failed. Please try again", fragment.activity);

            } else {
                notifyAlert("Network Error. Please try again", fragment.activity);
            }

        }

    }

    /**
     * One-button informational dialog; the OK listener does nothing itself, and the dialog closes
     * on the button press.
     */
    final void notifyAlert(String result, Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(result);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Confirmation before deleting: Yes builds a new AsyncDeleteDiscussion each time, since an
     * AsyncTask can execute only once, and it deletes whatever selectedDiscussionId holds at that
     * moment; No just closes the dialog.
     */
    final void notifyAlertForDelete(String result, Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(result);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AsyncDeleteDiscussion asyncDeleteDiscussion = new AsyncDeleteDiscussion(DiscussionMyListFragment.this);
                asyncDeleteDiscussion.execute();




            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Fetches one page of up to 20 of the user's discussions, appends it to the fragment's list
     * and advances the fragment's paging state.
     */
    private class AsyncGetDiscussion extends AsyncTask {

        private DiscussionMyListFragment fragment;

        AsyncGetDiscussion(DiscussionMyListFragment fragment) {
            super();
            this.fragment = fragment;

        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected Object doInBackground(Object[] objects) {
            return requestDiscussions();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {

        }

        @Override
        protected void onCancelled(Object o) {
            // On cancel, the list is told loading ended with false, so a later scroll can ask
            // again.
            pagingListView.onFinishLoading(false, null);
            super.onCancelled();
        }

        private void handleCancelled() {
            pagingListView.onFinishLoading(false, null);
            super.onCancelled();
        }


        /**
         * Builds the body from the fragment's current offset, a fixed limit and myId, e.g. offset
         * 40 and user 7 give "offset=40&limit=20&myid=7"; it returns the trimmed response text or
         * null on failure.
         */
        private String requestDiscussions() {

            String urlString = "http://api.example/get_my_discussion_list.php";

            String offset = Integer.toString(this.fragment.offset);
            // Page size 20 is also the short-page threshold in onPostExecute and the offset step
            // after each page, so changing it means changing all three together.
            String limit = Integer.toString(20);

            try {

                URL url = new URL(urlString);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                // Ten-second limit for establishing the connection, in milliseconds.
                httpURLConnection.setConnectTimeout(10000);

                OutputStream outputStream = httpURLConnection.getOutputStream();

                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                String data =
                        URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8") + "&" +
                        URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8") + "&" +
                        URLEncoder.encode("myid", "UTF-8") + "=" +URLEncoder.encode(myId, "UTF-8");

                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder stringBuilder = new StringBuilder();

                while ((responseLine = bufferedReader.readLine()) != null) {
                    publishProgress(1);
                    // Append server response in string
                    stringBuilder.append(responseLine).append("\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

                return stringBuilder.toString().trim();


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;


        }


        @Override
        protected void onPostExecute(Object o) {

            String result = (String) o;

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects an object holding the array "server_response"; a missing key or
                    // non-JSON text throws JSONException and goes to the catch below.
                    JSONArray jsonArrays = jsonObject.getJSONArray("server_response");

                    // A short page marks the end: e.g. 13 rows set hasMore false, and the next
                    // scroll ends loading without a request. A final page of exactly 20 keeps
                    // hasMore true, so one more request returns empty and reaches the "No more
                    // record found" branch.
                    if(jsonArrays.length() < 20)
                        this.fragment.hasMore = false;

                    // Clearing happens only while refreshing, so the first page replaces the list
                    // and later pages append to it.
                    if(this.fragment.refreshing)
                        this.fragment.discussions.clear();

                    if(jsonArrays.length() > 0){

                        for (int i = 0; i < jsonArrays.length(); i++) {

                            JSONObject post = jsonArrays.getJSONObject(i);

                            Post discussion = new Post();


                            // getInt and getString throw if a key is missing or can't be
                            // converted, so one bad row sends the page to the catch, leaving rows
                            // added before it in the list; ids and comment counts are stored as
                            // strings.
                            discussion.setPostId(Integer.toString(post.getInt("post_id")));
                            discussion.setPost_category(post.getString("post_category"));
                            discussion.setPostTitle(post.getString("post_title"));
                            discussion.setPostContent(post.getString("post_content"));
                            discussion.setPostPicA(post.getString("post_pic_a"));
                            discussion.setPostPicB(post.getString("post_pic_b"));
                            discussion.setPostPicC(post.getString("post_pic_c"));
                            discussion.setPostPicD(post.getString("post_pic_d"));
                            discussion.setPostByName(post.getString("post_by_name"));
                            discussion.setPostByPic(post.getString("post_by_pic"));
                            discussion.setPostDate(post.getString("post_date"));
                            discussion.setPostById(post.getInt("post_by_id"));
                            discussion.setPostBySpeciality(post.getString("post_by_specialty"));
                            discussion.setPostCommentCount(Integer.toString(post.getInt("count_comment")));

                            this.fragment.discussions.add(discussion);
                        }



                        // The adapter is refreshed first, then the list is told loading ended,
                        // passing true and the whole list.
                        this.fragment.discussionAdapter.notifyDataSetChanged();
                        this.fragment.pagingListView.onFinishLoading(true, this.fragment.discussions);

                        this.fragment.refreshing = false;
                        // The offset advances by 20 even on a short page; e.g. 13 rows at offset
                        // 40 give 60, but hasMore is then false, so no request sends it.
                        this.fragment.offset += 20;
                    }
                    else{
                        // An empty page leaves offset and refreshing unchanged and ends loading
                        // with false.
                        this.fragment.pagingListView.onFinishLoading(false, null);
                        Toast.makeText(this.fragment.activity,"No more record found", Toast.LENGTH_LONG).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Refreshes the adapter so rows parsed before the failure appear, then ends
                    // loading with false.
                    this.fragment.discussionAdapter.notifyDataSetChanged();
                    Toast.makeText(this.fragment.activity, "Network Error. Please try again", Toast.LENGTH_LONG).show();
                    this.fragment.pagingListView.onFinishLoading(false, null);
                }
            } else {
                Toast.makeText(this.fragment.activity, "Network Error. Please try again", Toast.LENGTH_LONG).show();
                this.fragment.pagingListView.onFinishLoading(false, null);
            }


        }

        private void handleProgressUpdate() {}

        private void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArrays = jsonObject.getJSONArray("server_response");

                    if(jsonArrays.length() < 20)
                        this.fragment.hasMore = false;

                    if(this.fragment.refreshing)
                        this.fragment.discussions.clear();

                    if(jsonArrays.length() > 0){

                        for (int i = 0; i < jsonArrays.length(); i++) {

                            JSONObject post = jsonArrays.getJSONObject(i);

                            Post discussion = new Post();


                            discussion.setPostId(Integer.toString(post.getInt("post_id")));
                            discussion.setPost_category(post.getString("post_category"));
                            discussion.setPostTitle(post.getString("post_title"));
                            discussion.setPostContent(post.getString("post_content"));
                            discussion.setPostPicA(post.getString("post_pic_a"));
                            discussion.setPostPicB(post.getString("post_pic_b"));
                            discussion.setPostPicC(post.getString("post_pic_c"));
                            discussion.setPostPicD(post.getString("post_pic_d"));
                            discussion.setPostByName(post.getString("post_by_name"));
                            discussion.setPostByPic(post.getString("post_by_pic"));
                            discussion.setPostDate(post.getString("post_date"));
                            discussion.setPostById(post.getInt("post_by_id"));
                            discussion.setPostBySpeciality(post.getString("post_by_specialty"));
                            discussion.setPostCommentCount(Integer.toString(post.getInt("count_comment")));

                            this.fragment.discussions.add(discussion);
                        }



                        this.fragment.discussionAdapter.notifyDataSetChanged();
                        this.fragment.pagingListView.onFinishLoading(true, this.fragment.discussions);

                        this.fragment.refreshing = false;
                        this.fragment.offset += 20;
                    }
                    else{
                        this.fragment.pagingListView.onFinishLoading(false, null);
                        Toast.makeText(this.fragment.activity,"No more record found", Toast.LENGTH_LONG).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this.fragment.activity, "Network Error. Please try again", Toast.LENGTH_LONG).show();
                this.fragment.pagingListView.onFinishLoading(false, null);
            }

        }

    }

    /**
     * Each load request from the list starts a new AsyncGetDiscussion while hasMore is true;
     * otherwise loading is ended at once with false.
     */
    private void setPagingListner(){

        pagingListView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                if(hasMore) {
                    AsyncGetDiscussion asyncGetDiscussion = new AsyncGetDiscussion(DiscussionMyListFragment.this);
                    asyncGetDiscussion.execute();
                }
                else
                    pagingListView.onFinishLoading(false, null);
            }
        });
    }

    /**
     * Signed-in user's id as text, set in onCreateView and sent as myid with each page request.
     */
    String myId = "";
    String responseLine = "";
    /**
     * Set by the long-click listener on the UI thread and read later by AsyncDeleteDiscussion's
     * background request.
     */
    String selectedDiscussionId = "";

    /**
     * Order matters: activity is set before the footer and folder code that use it. The adapter
     * wraps discussions before the paging listener is registered, and offset, hasMore and
     * refreshing are reset so a re-created view starts from the first page. No request starts
     * here; pages load only through the paging listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discussion_mine, container, false);
        activity = getActivity();

        inializeFooter(view);
        creatFolder(activity);
        pagingListView = (PagingListView) view.findViewById(R.id.DiscussionMinelist);
        mFabButton = (FloatingActionButton) view.findViewById(R.id.CreateDiscussionButton);
        mMyDiscussionbutton = (TextView) view.findViewById(R.id.MyDiscussionButton);

        SplashActivity s  = new SplashActivity();
        // The logged-in user comes from a fresh SplashActivity helper and its numeric id is stored
        // as text for the request body.
        myId = Integer.toString(s.getLoggedInUser(activity).getUserId());


        discussions = new ArrayList();

        discussionAdapter = new DiscussionDataAdapter(activity, R.layout.row_discussions, discussions);

        pagingListView.setAdapter(discussionAdapter);

        // Tells the list that more items may be loaded.
        pagingListView.setHasMoreItems(true);

        offset = 0;
        hasMore = true;
        refreshing = true;

        setPagingListner();


        pagingListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The row is taken through the list's own adapter, so the position the list passes
                // maps to the row it shows.
                Post tempDiscussion = (Post) parent.getAdapter().getItem(position);
                selectedDiscussionId=  tempDiscussion.getPostId();
                // The id is stored before the dialog opens, because the Yes handler reads it only
                // later.
                notifyAlertForDelete("Are Your Sure to Delete this Discussion ?",activity);
                // consumed, so the tap does not also open the discussion
                return true;
            }
        });


        pagingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Post tempDiscussion  = (Post) parent.getAdapter().getItem(position);

                // Opens the discussion with the Post passed as the serializable argument
                // "discussion"; the back stack entry lets Back return to this list.
                Fragment myFragment = new DiscussionFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("discussion", tempDiscussion);
                myFragment.setArguments(bundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, myFragment);
                transaction.addToBackStack("DiscussionList");  // if written, this transaction will be added to backstack
                transaction.commit();

            }
        });

        mFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the create form with a back stack entry, so Back returns here.
                Fragment myFragment = new CreateDiscussionFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, myFragment);
                transaction.addToBackStack("DiscussionList");  // if written, this transaction will be added to backstack
                transaction.commit();

            }
        });
        mMyDiscussionbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replaces this fragment with a fresh instance, which reloads from the first page;
                // no back stack entry is added.
                Fragment myFragment = new DiscussionMyListFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, myFragment);
                transaction.commit();
            }
        });
        return view;
    }

    /**
     * Handles request code 100 from creatFolder: a grant retries folder creation, a denial is only
     * logged, and other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // An empty result array, which Android gives for an interrupted request, is
                // treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    creatFolder(activity);

                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                return;
            }
        }
    }
}
