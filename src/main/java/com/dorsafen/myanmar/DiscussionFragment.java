/*
 * Shows one discussion post with its pictures, author and comments, and lets the user post text
 * comments, attach and upload a file, download a file and open the author's profile. It holds the
 * state the tasks in this package read and write: views, the post, the logged-in user, the comment
 * list and adapter, the pending comment and file fields, and the date formats. onCreateView either
 * renders a post passed as a Serializable argument or, given only a notify_id, fetches it with
 * AsyncGetNotifyDiscussion. Comment updates arrive through CommentRequestReceiver while
 * CommentRequestService is started with the post id in onResume and stopped in onPause and onStop.
 */
package com.dorsafen.myanmar;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog.Builder;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DiscussionFragment extends Fragment implements BaseSliderView.OnSliderClickListener, OnPageChangeListener
{

    /**
     * Package-visible so the tasks and the receiver can write to these views directly.
     */
    TextView titleView, contentView, authorNameView, dateView, categoryView, timeView, commentCountView;
    EditText commentInput;
    ImageButton submitButton;
    private ExpandableHeightListView mCommentsListView;
    CommentsDataAdapter commentsAdapter;
    /**
     * Shared "Processing" dialog, shown and dismissed by AsyncGetNotifyDiscussion.
     */
    ProgressDialog progressDialog;
    SliderLayout imageSlider;
    ImageView authorPicView;
    /**
     * response is overwritten by the reader loops of several tasks; commentContent holds the
     * trimmed input that AsyncSubmitComment sends.
     */
    String response = "", commentContent = "";
    /**
     * Set before AsyncGetProfile runs; that task posts it as the id.
     */
    String profileId = "";
    Context context;
    /**
     * Raw list of Comment objects that is also the adapter's backing list; AsyncGetComments and
     * CommentRequestReceiver refill it in place.
     */
    ArrayList comments;
    Post post;
    /**
     * Replaced in onCreateView by the stored logged-in user, whose name, picture, speciality and
     * id go with each comment.
     */
    User loggedInUser = new User();
    /**
     * Request code that lets onActivityResult recognise the file chooser's result.
     */
    private static final int PICK_FILE_REQUEST = 2;
    /**
     * Base64 text of the last picked file, sent as the "file" field.
     */
    String fileContent = "";
    /**
     * Name of the last picked file, sent as "file_type".
     */
    String fileType = "";
    /**
     * "0" for a text comment and "1" for a file comment; AsyncSubmitComment shows its upload
     * dialog only for "1".
     */
    String commentType = "0";
    /**
     * Set by downloadfile and read by AsyncDownloadFile when it starts.
     */
    String downloadUrl = "";
    private ImageView mAttachFileImageView;
    /**
     * Parses server post dates and also formats the timestamp of new comments.
     */
    SimpleDateFormat postDateParser = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Display formats for the date and time views; "hh:mm aa" gives a 12-hour clock with an AM/PM
     * marker.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyy");
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");

    private CommentRequestReceiver receiver;
    /**
     * Rebuilt in onResume; onPause and onStop stop the service with it.
     */
    private Intent CommentSyncIntent;
    // Returns the file name part of the path; the extension check does not reject anything.
    private String checkSelectedFile(String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        if (!fileName.endsWith(".txt") && !fileName.endsWith(".csv") && !fileName.endsWith(".doc") && !fileName.endsWith(".docx") && !fileName.endsWith(".png") && !fileName.endsWith(".jpg") && !fileName.endsWith(".jpeg") && !fileName.endsWith(".xls") && !fileName.endsWith(".xlsx")) {
            return fileName;
        }
        return fileName;
    }
    /**
     * One-button dialog whose OK just closes it; it takes a context because tasks call it with
     * their own.
     */
    final void notifyAlert(String msg, Context context) {
        Builder alertDialog = new Builder(context);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }
    /**
     * Only the "Yes" button starts a download, which reads the downloadUrl stored beforehand.
     */
    private void notifyAlertAskForDownload(String msg, final Context context) {
        Builder alertDialog = new Builder(context);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncDownloadFile(DiscussionFragment.this, context).execute();
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }
    /**
     * "Yes" marks the comment as a file comment and submits at once, together with the current
     * commentContent.
     */
    private void notifyPermissionAlert(String msg) {
        Builder alertDialog = new Builder(this.context);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DiscussionFragment.this.commentType = "1";
                new AsyncSubmitComment(DiscussionFragment.this).execute();
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();

    }
    /**
     * Each call appends one slide. The URL is also stored in the slide's bundle under "extra" and
     * read back on click to open PicDisplayActivity.
     */
    final void setimage(String imageUrl){
        TextSliderView textSliderView = new TextSliderView(context);
        textSliderView
                .image(imageUrl)
                .setScaleType(BaseSliderView.ScaleType.Fit);

        textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
            @Override
            public void onSliderClick(BaseSliderView slider) {
                Intent i =new Intent(context,PicDisplayActivity.class);
                i.putExtra("url",slider.getBundle().get("extra").toString());
                startActivity(i);
            }
        });
        // The bundle is attached after the listener is set but before any click can happen, so the
        // lookup in onSliderClick finds it.
        textSliderView.bundle(new Bundle());
        textSliderView.getBundle()
                .putString("extra", imageUrl);
        imageSlider.addSlider(textSliderView);
    }
    /**
     * Accepts any MIME type through a chooser; the result comes back in onActivityResult under
     * PICK_FILE_REQUEST.
     */
    final void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);
    }
    public void downloadfile(String url, Context context) {
        // Stored first, because the download task reads the field once the user confirms.
        this.downloadUrl = url;
        notifyAlertAskForDownload("Are you sure to download file?", context);
    }

    // Reads the whole stream, closes it and returns its contents Base64-encoded.
    public String getStringFile(InputStream f) {
        String encodedString = "";
        try {
            // Reads in 10 KB chunks. Base64.DEFAULT inserts line breaks every 76 output
            // characters, and each 3 input bytes become 4 characters, so 3000 bytes give 4000
            // characters plus breaks.
            byte[] buffer = new byte[10240];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream b64 = new Base64OutputStream(output, Base64.DEFAULT);
            while (true) {
                int bytesToRead = f.read(buffer);
                if (bytesToRead == -1) {
                    break;
                }
                b64.write(buffer, 0, bytesToRead);
            }
            // Closing the Base64 stream flushes the final padded group, so it must happen before
            // output is read.
            b64.close();
            f.close();
            return output.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On any I/O failure the result is the empty encodedString.
            return encodedString;
        } catch (IOException e2) {
            e2.printStackTrace();
            return encodedString;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results for other request codes are ignored.
            if (requestCode == PICK_FILE_REQUEST) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // The whole file is read and encoded into memory before the upload prompt
                    // appears.
                    this.fileContent = getStringFile(this.context.getContentResolver().openInputStream(uri));
                    this.fileType = checkSelectedFile(FilePath.getPath(this.context, uri));
                // The prompt is only shown after both fileContent and fileType are set.
                notifyPermissionAlert("Upload File ?");

                } else {
                    Toast.makeText(this.context, "You haven't picked any file", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Any exception in this handling, including a failure to open the picked stream, is
            // shown as a toast with the exception text.
            Toast.makeText(this.context, e.toString() + " :Something went wrong", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discussion, container, false);
        // The host activity becomes the context that every task and dialog in this package uses.
        context = getActivity();
        titleView = (TextView) rootView.findViewById(R.id.discussion_title);
        contentView = (TextView) rootView.findViewById(R.id.discussion_content);
        authorNameView = (TextView) rootView.findViewById(R.id.discussion_by_name);
        commentInput = (EditText)rootView.findViewById(R.id.commentinput);
        categoryView = (TextView) rootView.findViewById(R.id.discussion_category);
        dateView = (TextView) rootView.findViewById(R.id.discussion_date);
        timeView = (TextView) rootView.findViewById(R.id.discussion_time);
        commentCountView = (TextView) rootView.findViewById(R.id.discussion_comments);
        imageSlider = (SliderLayout)rootView.findViewById(R.id.discussion_pics);
        authorPicView = (ImageView) rootView.findViewById(R.id.discussion_by_pic);
        mAttachFileImageView = (ImageView) rootView.findViewById(R.id.image_attach_file);
        submitButton = (ImageButton) rootView.findViewById(R.id.button_submit_comment);
        mCommentsListView = (ExpandableHeightListView) rootView.findViewById(R.id.comments_list);
        // Set up here but shown only by AsyncGetNotifyDiscussion.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // A placeholder post, so the notify path has somewhere to store the id before the real
        // post is fetched.
        post = new Post();
        IntentFilter filter = new IntentFilter(CommentRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new CommentRequestReceiver(this);
        // Paired with the unregister in onDestroyView, so there is one registration per created
        // view.
        context.registerReceiver(receiver, filter);
        // getArguments() must be non-null; a "notify_id" argument selects the fetch-by-id path.
        if(getArguments().getString("notify_id")!=null){

            post.setPostId(getArguments().getString("notify_id"));
            CommentSyncIntent = new Intent(context,CommentRequestService.class);
            CommentSyncIntent.putExtra("commentRequest", post.getPostId());
            // Starts the sync service here as well; onResume then starts it again with a fresh
            // intent.
            context.startService(CommentSyncIntent);
            new AsyncGetNotifyDiscussion(this).execute();

        }
        else {

            // Without notify_id, the "discussion" argument must hold a Post, which is rendered
            // immediately.
            post = (Post) getArguments().getSerializable("discussion");

            titleView.setText(post.getPostTitle());
            contentView.setText(post.getPostContent());
            authorNameView.setText(post.getPostByName());
            categoryView.setText("Cardiopedia Observation");
            commentCountView.setText(post.getPostCommentCount());
            Date postDate = null;
            try {
                // On a ParseException the date and time views keep their layout text.
                postDate = postDateParser.parse(post.getPostDate());
                dateView.setText(dateFormat.format(postDate));
                timeView.setText(timeFormat.format(postDate));
            } catch (ParseException e) {

                e.printStackTrace();
            }
            if (post.getPostPicA() != null && !post.getPostPicA().equals(""))
                setimage(post.getPostPicA());
            if (post.getPostPicB() != null && !post.getPostPicB().equals(""))
                setimage(post.getPostPicB());
            if (post.getPostPicC() != null && !post.getPostPicC().equals(""))
                setimage(post.getPostPicC());
            if (post.getPostPicD() != null && !post.getPostPicD().equals(""))
                setimage(post.getPostPicD());
            // Auto-cycling is stopped on this path only; fetched posts keep the slider settings
            // that AsyncGetNotifyDiscussion applies.
            imageSlider.stopAutoCycle();
            UrlImageViewHelper.setUrlDrawable(authorPicView,post.getPostByPic(),R.drawable.default_pic);
        }

        SplashActivity spl = new SplashActivity();
        // The user comes from SplashActivity's getLoggedInUser; AsyncSubmitComment reads its
        // fields for each comment.
        loggedInUser = spl.getLoggedInUser(context);
        // The list and adapter are created after the notify fetch starts; that task only touches
        // the post and header views, and its results are delivered later on this same thread.
        comments = new ArrayList<>();
        commentsAdapter = new CommentsDataAdapter(context,R.layout.comment_list_item,comments);
        mCommentsListView.setAdapter(commentsAdapter);
        mCommentsListView.setExpanded(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored without any message.
                if (commentInput.getText().length() > 0) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        // Trimmed before sending; for example, "  hi " is sent as "hi".
                        commentContent = commentInput.getText().toString().trim();
                        ((InputMethodManager) DiscussionFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(DiscussionFragment.this.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        // Reset to "0" so a previous file upload does not turn this text comment
                        // into a file comment.
                        commentType = "0";
                        new AsyncSubmitComment(DiscussionFragment.this).execute();
                    } else {
                        notifyAlert("No Internet Connection", context);
                    }
                }
            }
        });
        mAttachFileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionFragment.this.showFileChooser();
            }
        });
        authorPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the post's author by its numeric id, shared by the picture and the name
                // click handlers.
                profileId = Integer.toString(post.getPostById());
                new AsyncGetProfile(DiscussionFragment.this).execute();
            }
        });
        authorNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileId = Integer.toString(post.getPostById());
                new AsyncGetProfile(DiscussionFragment.this).execute();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView.
        context.unregisterReceiver(receiver);
        super.onDestroyView();
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPause() {
        // Uses the intent built in onResume, which always runs before onPause.
        context.stopService(CommentSyncIntent);
        super.onPause();
    }
    @Override
    public void onResume() {
        // Rebuilt on each resume with the current post id, which on the notify path
        // AsyncGetNotifyDiscussion may have replaced with the fetched post.
        CommentSyncIntent = new Intent(context,CommentRequestService.class);
        CommentSyncIntent.putExtra("commentRequest", post.getPostId());
        context.startService(CommentSyncIntent);
        super.onResume();
    }
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }
    @Override
    public void onStop() {

        context.stopService(CommentSyncIntent);
        // Stops the sync service and slide auto-cycling when the fragment is no longer visible.
        imageSlider.stopAutoCycle();
        super.onStop();
    }

    /**
     * Only stores the id, ignoring "-1" and the empty string; it starts no request itself.
     */
    public void viewProfile(String id,Context context) {
        if (!(id.equals("-1") || id.equals(""))) {
            this.profileId = id;
        }
    }
}
