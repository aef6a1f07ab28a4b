/*
 * Builds the form for a new discussion: a title, a content field, four image slots and footer
 * links to other screens. Tapping a slot stores its request code in REQUEST_LOAD and, once storage
 * permission is held, shows a shared chooser dialog whose camera and gallery buttons start an
 * activity with that code. onActivityResult matches the code to a slot, scales the picture to at
 * most 1280 pixels per side, turns it upright from its EXIF data, stores it Base64-encoded in post
 * and previews it. The upload button checks input and connectivity, fills the rest of post and
 * starts AsyncUploadDiscussion, which reports back through notifyAlert.
 */
package com.dorsafen.myanmar;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static android.app.Activity.RESULT_OK;
import static android.content.ContentValues.TAG;

public class CreateDiscussionFragment extends Fragment {


    /**
     * One dialog, built in createDialog, serves all four slots; REQUEST_LOAD decides which slot
     * receives the picture, not the dialog.
     */
    Dialog imageChooserDialog;
    /**
     * Set from getActivity() in onCreateView; every helper here and AsyncUploadDiscussion use it
     * as their Context, so none of them can run before the view is created.
     */
    Context activity;
    private Button mCancleButton;

    CircleImageView mGalleryImageView, mCameraImageView;
    /**
     * Distinct codes, one per slot, are the only link between a picture-picking activity and the
     * slot that receives its result in onActivityResult.
     */
    static int REQUEST_LOAD_IMG_ONE = 10;
    static int REQUEST_LOAD_IMG_TWO = 20;
    static int REQUEST_LOAD_IMG_THREE = 30;
    static int REQUEST_LOAD_IMG_FOUR = 40;
    /**
     * Slot chosen last; it stays 0 until a slot is tapped, and code 0 matches no branch in
     * onActivityResult.
     */
    int REQUEST_LOAD=0;
    /**
     * Written by AsyncUploadDiscussion for each line of the server reply.
     */
    String lastResponseLine = "";
    /**
     * Replaced with a new Post each time onCreateView runs, so pictures chosen before the view is
     * recreated are not kept.
     */
    Post post;
    private ImageView mAImageView,mBImageView,mCImageView,mDImageView;
    EditText titleInput, contentInput;
    private Button mUploadDiscussionButton;
    private String mCategory;

    /**
     * Must run before onCreateView attaches listeners to the camera, gallery and cancel views,
     * because those views are looked up in the dialog's layout and are null until then.
     */
    private void createDialog() {
        imageChooserDialog = new Dialog(activity);
        imageChooserDialog.setTitle("Select image to upload");
        imageChooserDialog.setContentView(R.layout.dialog_imagechooser);
        mGalleryImageView = (CircleImageView) imageChooserDialog.findViewById(R.id.gallery_imageView);
        mCameraImageView = (CircleImageView) imageChooserDialog.findViewById(R.id.camera_imageView);
        mCancleButton= (Button) imageChooserDialog.findViewById(R.id.chooser_cancle_button);
    }

    /**
     * A scale of -1 mirrors that axis; createBitmap with the matrix returns a new, filtered bitmap
     * of the same width and height.
     */
    public static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column, because
     * modifyOrientation reads EXIF from a file path.
     */
    private String getPicPath(Uri uri) {

        // null when the provider keeps no file path for the picture
        String mediaPath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null)
            return null;
        // getColumnIndex gives -1 when the provider does not expose the column, so the read is
        // guarded by both an existing row and a valid index.
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        if (cursor.moveToFirst() && columnIndex >= 0)
            mediaPath = cursor.getString(columnIndex);
        cursor.close();

        return mediaPath;
    }

    private TextView mHomeFooterButtonIcon,  mLogoutFooterButtonIcon , mDisclaimerFooterButtonIcon, mContactFooterButtonIcon;
    /**
     * Gives the four footer icons the typeface FontManager returns for the bundled font. Home,
     * disclaimer and contact replace content_frame with their fragment; logout clears the login
     * through setLogOut and opens SignInActivity.
     */
    private void inializeFooter(View view) {

        mHomeFooterButtonIcon = (TextView) view.findViewById(R.id.home_button_icon);
        mLogoutFooterButtonIcon = (TextView) view.findViewById(R.id.logout_button_icon);
        mDisclaimerFooterButtonIcon = (TextView) view.findViewById(R.id.disclaimer_button_icon);
        mContactFooterButtonIcon = (TextView) view.findViewById(R.id.contact_button_icon);
        Typeface font = FontManager.getTypeface(activity.getApplicationContext(), "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(font);
        mLogoutFooterButtonIcon.setTypeface(font);
        mDisclaimerFooterButtonIcon.setTypeface(font);
        mContactFooterButtonIcon.setTypeface(font);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragment nextFrag = new MainFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, nextFrag);
                transaction.commit();
            }
        });
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashActivity splashActivity=new SplashActivity();
                splashActivity.setLogOut(activity);
                Intent intent= new Intent(activity, SignInActivity.class);
                // finish() then removes the host activity, so the sign-in screen is not left on
                // top of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });
        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisclaimerFragment nextFrag = new DisclaimerFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, nextFrag);
                transaction.commit();
            }
        });
        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactFragment nextFrag = new ContactFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, nextFrag);
                transaction.commit();
            }
        });
    }

    public static Bitmap modifyOrientation(Bitmap bitmap, String image_absolute_path) throws IOException {
        // no file to read the orientation from: the picture is kept as it is
        if (image_absolute_path == null)
            return bitmap;
        ExifInterface ei = new ExifInterface(image_absolute_path);
        // The default NORMAL is returned when the file has no orientation tag, and it falls into
        // the default case.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


        Bitmap rotatedbitmap;

        // Apply the EXIF orientation so the image is shown upright
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedbitmap = rotate(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedbitmap = rotate(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedbitmap = rotate(bitmap, 270);
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                rotatedbitmap = flip(bitmap, true, false);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rotatedbitmap = flip(bitmap, false, true);
                break;

            // Any other value, such as normal, undefined, transpose or transverse, returns the
            // input bitmap itself.
            default:
                rotatedbitmap = bitmap;
        }

        return rotatedbitmap;
    }

    /**
     * Package-private so AsyncUploadDiscussion can report results; the OK listener is empty
     * because the dialog closes itself when a button is pressed.
     */
    final void notifyAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();

    }

    /**
     * The rotation is about the origin and createBitmap fits the rotated bounds, so 90 or 270
     * degrees swaps the sides: 1280x960 becomes 960x1280.
     */
    public static Bitmap rotate(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Takes the smaller of the two ratios so the longer side lands on maxImageSize. For 4000x3000
     * with 1280, the ratios are 0.32 and 0.4267, so 0.32 gives 1280x960.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        // a picture already within the size is kept, not enlarged
        if (ratio >= 1)
            return realImage;
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    /**
     * Reverses getStringImage. It returns null when decoding throws, and decodeByteArray itself
     * yields null when the bytes are not an image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Saves the bitmap to MediaStore under the title "Title" and returns its content Uri. This
     * gives the camera branch of onActivityResult a Uri that getPicPath can resolve to a file.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ContentResolver contentResolver = inContext.getContentResolver();
        String path = MediaStore.Images.Media.insertImage(contentResolver, inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Encodes as JPEG at quality 100, then as Base64.DEFAULT, which breaks the text into
     * newline-separated lines; the upload URL-encodes those newlines along with the rest.
     */
    public String getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String load = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return load;
    }

    /**
     * On API 23 and up, READ_EXTERNAL_STORAGE is checked at runtime. When it is missing, the
     * method requests it with code 1 and returns false, so the tapped slot opens no dialog and the
     * user has to tap again after granting.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionChecker.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }
    /**
     * Without EXTRA_OUTPUT the camera app returns only a small bitmap in the "data" extra and no
     * Uri, which is why onActivityResult reads the extras when getData() is null.
     */
    public void loadImagefromCamera(int REQ) {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, REQ);
    }

    /**
     * ACTION_PICK on the external image collection returns the chosen picture's content Uri
     * through getData().
     */
    public void loadImagefromGallery(int REQ) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, REQ);
    }

    /**
     * The four branches run the same steps and differ only in the Post setter and preview view. A
     * cancelled or empty result shows "You haven't picked Image". Any exception (unreadable
     * stream, missing extras, EXIF read failure) shows "Something went wrong" and leaves the slot
     * unchanged. Codes matching no slot are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_LOAD_IMG_ONE)
            {
                if (resultCode == RESULT_OK && null != data) {
                    Bitmap scaledBitmap, modifyOrientation;
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {

                        // Gallery path: the full image is decoded, then scaled, then rotated from
                        // the file's EXIF; decodeStream gives null for data that is not an image,
                        // which makes scaleDown throw into the catch.
                        Bitmap bm = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(selectedImage));
                        scaledBitmap = scaleDown(bm, 1280, true);
                        modifyOrientation = modifyOrientation(scaledBitmap, getPicPath(selectedImage));


                    } else {
                        // Camera path: the thumbnail from the extras is scaled (unchanged when
                        // both sides are within 1280), then saved to MediaStore so
                        // modifyOrientation has a file path to read.
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                        scaledBitmap = scaleDown(bm, 1280, true);
                        String mediaPath = getPicPath(getImageUri(activity, scaledBitmap));
                        modifyOrientation = modifyOrientation(scaledBitmap, mediaPath);
                    }
                    // The Base64 text stored for upload and the preview come from the same bitmap.
                    post.setPostPicA(getStringImage(modifyOrientation));
                    mAImageView.setImageBitmap(modifyOrientation);
                } else {
                    Toast.makeText(activity, "You haven't picked Image",
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (requestCode == REQUEST_LOAD_IMG_TWO)
            {
                if (resultCode == RESULT_OK && null != data) {
                    Bitmap scaledBitmap, modifyOrientation;
                    Uri selectedImage = data.getData();

                    if (selectedImage != null) {

                        Bitmap bm = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(selectedImage));
                        scaledBitmap = scaleDown(bm, 1280, true);
                        modifyOrientation = modifyOrientation(scaledBitmap, getPicPath(selectedImage));


                    } else {
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                        scaledBitmap = scaleDown(bm, 1280, true);
                        String mediaPath = getPicPath(getImageUri(activity, scaledBitmap));
                        modifyOrientation = modifyOrientation(scaledBitmap, mediaPath);
                    }
                    post.setPostPicB(getStringImage(modifyOrientation));
                    mBImageView.setImageBitmap(modifyOrientation);
                } else {
                    Toast.makeText(activity, "You haven't picked Image",
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (requestCode == REQUEST_LOAD_IMG_THREE)
            {
                if (resultCode == RESULT_OK && null != data) {
                    Bitmap scaledBitmap, modifyOrientation;
                    Uri selectedImage = data.getData();

                    if (selectedImage != null) {

                        Bitmap bm = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(selectedImage));
                        scaledBitmap = scaleDown(bm, 1280, true);
                        modifyOrientation = modifyOrientation(scaledBitmap, getPicPath(selectedImage));


                    } else {
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                        scaledBitmap = scaleDown(bm, 1280, true);
                        String mediaPath = getPicPath(getImageUri(activity, scaledBitmap));
                        modifyOrientation = modifyOrientation(scaledBitmap, mediaPath);
                    }
                    post.setPostPicC(getStringImage(modifyOrientation));
                    mCImageView.setImageBitmap(modifyOrientation);
                } else {
                    Toast.makeText(activity, "You haven't picked Image",
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (requestCode== REQUEST_LOAD_IMG_FOUR)
            {

                if (resultCode == RESULT_OK && null != data) {
                    Bitmap scaledBitmap, modifyOrientation;
                    Uri selectedImage = data.getData();

                    if (selectedImage != null) {

                        Bitmap bm = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(selectedImage));
                        scaledBitmap = scaleDown(bm, 1280, true);
                        modifyOrientation = modifyOrientation(scaledBitmap, getPicPath(selectedImage));


                    } else {
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                        scaledBitmap = scaleDown(bm, 1280, true);
                        String mediaPath = getPicPath(getImageUri(activity, scaledBitmap));
                        modifyOrientation = modifyOrientation(scaledBitmap, mediaPath);
                    }
                    post.setPostPicD(getStringImage(modifyOrientation));
                    mDImageView.setImageBitmap(modifyOrientation);

                } else {
                    Toast.makeText(activity, "You haven't picked Image",
                            Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG)
                    .show();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.create_discussion, container, false);

        // Must be assigned before inializeFooter and createDialog, which both use it.
        activity=getActivity();
        inializeFooter(view);
        titleInput = (EditText) view.findViewById(R.id.discussion_title_editText_new_discussion);
        contentInput = (EditText) view.findViewById(R.id.discussion_content_editText_new_discussion);
        mAImageView = (ImageView) view.findViewById(R.id.a_imageView);
        mBImageView = (ImageView) view.findViewById(R.id.b_imageView);
        mCImageView = (ImageView) view.findViewById(R.id.c_imageView);
        mDImageView = (ImageView) view.findViewById(R.id.d_imageView);
        mUploadDiscussionButton = (Button) view.findViewById(R.id.upload_discussions_button);
        createDialog();
        post= new Post();

        mUploadDiscussionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The category is always set to "all" here, so its length check below is met with
                // that value.
                post.setPost_category("all");

                if (titleInput.getText().length() > 0 && contentInput.getText().length() > 0
                        && post.getPost_category().length() > 0)
                {
                    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when there is no active network, hence the
                    // null check before isConnected.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        // Uploading Discussion

                        post.setPostTitle(titleInput.getText().toString().trim());
                        // Title and content are stored trimmed, and the poster id comes from the
                        // logged-in user.
                        post.setPostContent(contentInput.getText().toString().trim());
                        SplashActivity splashActivity = new SplashActivity();
                        post.setPostById(splashActivity.getLoggedInUser(activity).getUserId());
                        Date c = new Date();
                        // Formats the current time in the default time zone as year-month-day
                        // hour:minute:second; Locale.US keeps the digits ASCII.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        String formattedDate = df.format(c);
                        post.setPostDate(formattedDate);


                        // The task reads post in the background, so every field must be set before
                        // execute, which first runs onPreExecute on the UI thread.
                        AsyncUploadDiscussion aud = new AsyncUploadDiscussion(CreateDiscussionFragment.this);
                        aud.execute();

                    } else {
                        notifyAlert("No Internet Connection");
                    }

                } else {
                    notifyAlert("Enter Data Correctly");
                }


            }
        });
        mAImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the permission check, so the camera and gallery buttons later launch
                // with this slot's code.
                REQUEST_LOAD=REQUEST_LOAD_IMG_ONE;
                if(isStoragePermissionGranted()){
                    imageChooserDialog.show();
                }

            }
        });
        mBImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                REQUEST_LOAD=REQUEST_LOAD_IMG_TWO;
                if(isStoragePermissionGranted()){
                    imageChooserDialog.show();
                }
            }
        });
        mCImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                REQUEST_LOAD=REQUEST_LOAD_IMG_THREE;
                if(isStoragePermissionGranted()){
                    imageChooserDialog.show();
                }
            }
        });
        mDImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                REQUEST_LOAD=REQUEST_LOAD_IMG_FOUR;
                if(isStoragePermissionGranted()){
                    imageChooserDialog.show();
                }
            }
        });

        mCameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the picker with the chosen slot's code, then dismisses the dialog so it
                // can be shown again on the next slot tap.
                loadImagefromCamera(REQUEST_LOAD);
                imageChooserDialog.dismiss();
            }
        });

        mGalleryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadImagefromGallery(REQUEST_LOAD);
                imageChooserDialog.dismiss();
            }
        });
        mCancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageChooserDialog.dismiss();
            }
        });


        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs a grant; the chooser does not open here, so the user taps the slot again.
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }
}
