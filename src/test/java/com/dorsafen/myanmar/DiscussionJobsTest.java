/*
 * Robolectric tests, with native graphics, that drive the discussion screens against the backend:
 * the list's two orders, the storage permission request, the redirect to complete a profile, a
 * discussion's picture and author, text and file comments, downloading a file comment, creating a
 * discussion with pictures and deleting one's own discussion. discussions and open reach the
 * screens the way a member does. comments reads the server's comment list directly so a test can
 * check what the app sent. Gallery is a content provider registered only by the picture test. It
 * serves the file in its static field picture, which must be set before the provider is queried.
 */
package com.dorsafen.myanmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Discussion lists, a discussion, a new discussion and my discussions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscussionJobsTest {

    /** Home → Learning → exchange, the way a member opens the discussions. */
    static DiscussionListFragment discussions(HomeAcivity home) {
        // Learning, then the exchange tile. The wait also needs at least one loaded discussion, so
        // callers can read the list at once.
        Fragment learning = AppRun.open(home, R.id.menu_learning);
        learning.getView().findViewById(R.id.lay_exchange).performClick();
        AppRun.waitFor("discussions", () -> AppRun.shown(home) instanceof DiscussionListFragment
                && !((DiscussionListFragment) AppRun.shown(home)).discussionList.isEmpty());
        return (DiscussionListFragment) AppRun.shown(home);
    }

    /** Taps the discussion with this title in the list. */
    static DiscussionFragment open(HomeAcivity home, String title) {
        // Every row whose title matches is clicked. If none matches, nothing is clicked and the
        // wait below has no tap to satisfy it.
        DiscussionListFragment list = discussions(home);
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (((Post) list.adapter.getItem(i)).getPostTitle().equals(title))
                list.listView.performItemClick(list.adapter.getView(i, null, list.listView), i, i);
        }
        AppRun.waitFor(title, () -> AppRun.shown(home) instanceof DiscussionFragment);
        return (DiscussionFragment) AppRun.shown(home);
    }

    static String comments(String postId) {
        // FormPost.send returns the server's raw response as a string, so callers search it with
        // contains rather than parsing it.
        return FormPost.send("http://app-backend.example/get_comments_list.php", "discussion_id", postId);
    }

    @Test
    public void listsNewestFirstThenMostDiscussed() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        DiscussionListFragment list = discussions(home);
        List<Post> posts = list.discussionList;
        for (int i = 1; i < posts.size(); i++)
            assertTrue(posts.get(i - 1).getPostDate().compareTo(posts.get(i).getPostDate()) >= 0);

        list.getView().findViewById(R.id.most_discussed_button).performClick();
        // The wait needs at least two rows so there is a pair to compare, and isFirstPage must
        // have turned false.
        AppRun.waitFor("most discussed", () -> !list.isFirstPage && list.adapter.getCount() > 1);
        for (int i = 1; i < list.adapter.getCount(); i++)
            assertTrue(Integer.parseInt(((Post) list.adapter.getItem(i - 1)).getPostCommentCount())
                    >= Integer.parseInt(((Post) list.adapter.getItem(i)).getPostCommentCount()));
    }

    @Test
    public void storagePermissionDeniedBeforeIsAskedForAgain() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        // A rationale to show stands for a permission the member denied before. No request has
        // been made yet, as the assertion below checks.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertNull(shadowOf(home).getLastRequestedPermission());
        discussions(home);
        // Opening the discussions asks for write access to storage again.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void memberWithoutSpecialityIsSentToCompleteTheProfile() {
        // Stores a signed-in member whose speciality argument is empty and whose register flag is
        // "0". The argument order matches the one ListRulesTest checks.
        new SplashActivity().setRegister("newbie@example.com", 4, 0, "Nay Newbie", "", "Female", "", "Yangon", "", "", "0", 1,
                "", "", RuntimeEnvironment.getApplication());
        // With that login stored, the splash moves on to the home screen.
        HomeAcivity home = AppRun.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeAcivity.class);
        AppRun.open(home, R.id.menu_learning).getView().findViewById(R.id.lay_exchange).performClick();
        EditProfileActivity profile = AppRun.next(home, EditProfileActivity.class);
        // The profile screen is opened with registered 0, the flag stored above.
        assertEquals(0, profile.getIntent().getIntExtra("registered", -1));
    }

    @Test
    public void showsThePostAndOpensItsPictureAndAuthor() {
        // storage allowed, so the list asks for no permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        DiscussionFragment discussion = open(home, "Chest pain case");
        assertEquals("Chest pain case", discussion.titleView.getText().toString());
        assertEquals("Mya Member", discussion.authorNameView.getText().toString());

        // The current slide's view starts the picture screen with the image address in "url".
        // getNextStartedActivity consumes that intent, so the author tap below is read on its own.
        discussion.imageSlider.getCurrentSlider().getView().performClick();
        Intent picture = shadowOf(home).getNextStartedActivity();
        assertEquals(PicDisplayActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("http://app-backend.example/uploads/pic1.png", picture.getStringExtra("url"));

        // Tapping the author opens the profile screen read-only (hidden 1) with the author as a
        // serialized User under "object".
        discussion.authorNameView.performClick();
        EditProfileActivity profile = AppRun.next(home, EditProfileActivity.class);
        assertEquals(1, profile.getIntent().getIntExtra("hidden", 0));
        assertEquals("Mya Member", ((User) profile.getIntent().getSerializableExtra("object")).getUserName());
        AppRun.sentOverHttpsOnly("/profile_by_id.php");

        // back to the list: the discussion's comment receiver goes with it
        assertTrue(home.getFragmentManager().popBackStackImmediate());
        // After the pop, none of the application's registered receivers may still be a
        // CommentRequestReceiver.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(registered.broadcastReceiver instanceof CommentRequestReceiver);
    }

    @Test
    public void sendsTextAndFileComments() throws Exception {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        DiscussionFragment discussion = open(home, "Dengue season");
        // nanoTime makes the text unique to this run, so contains() on the server's list finds
        // this comment and not one from an earlier run. The non-ASCII word checks that the text
        // survives the round trip.
        String text = "Oral fluids first ရေ " + System.nanoTime();
        discussion.commentInput.setText(text);
        // The input is made the current focus, as it is while a member types in it.
        shadowOf(home).setCurrentFocus(discussion.commentInput);
        discussion.submitButton.performClick();
        // An emptied input is taken as the sign that the send succeeded. ListRulesTest shows that
        // only a success response clears it.
        AppRun.waitFor("comment sent", () -> discussion.commentInput.getText().length() == 0);
        assertTrue(comments(discussion.post.getPostId()).contains(text));
        // the server's UTF-8 reads as it was sent
        new AsyncGetComments(discussion).execute();
        AppRun.waitFor("comments", () -> !discussion.comments.isEmpty()
                && text.equals(((Comment) discussion.comments.get(discussion.comments.size() - 1)).getCommentContent()));

        // A file named uniquely in the app's cache stands for the file the member picks.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "protocol" + System.nanoTime() + ".txt");
        Files.write(file.toPath(), "fluids: 20 ml/kg".getBytes("UTF-8"));
        // The picker's answer is delivered straight to the fragment under request code 2, with the
        // file's URI as its data.
        discussion.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("Upload File ?", AppRun.alert());
        AppRun.confirm();
        String url = "http://app-backend.example/uploads/";
        // The closing quote after the name means the name ends a string value in the server's
        // JSON, not just part of a longer name.
        AppRun.waitFor("file comment", () -> comments(discussion.post.getPostId()).contains(file.getName() + "\""));
        String listed = comments(discussion.post.getPostId());
        // end is the index just past the file name. lastIndexOf(url, end) finds the uploads prefix
        // nearest before it, so the substring is the whole address, for example
        // ".../uploads/protocol123.txt".
        int end = listed.indexOf(file.getName() + "\"") + file.getName().length();
        String fileUrl = listed.substring(listed.lastIndexOf(url, end), end);
        try (InputStream in = new URL(fileUrl).openStream()) {
            // The uploaded file must hold exactly the UTF-8 bytes written above.
            assertEquals("fluids: 20 ml/kg", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void downloadsAFileComment() throws Exception {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        DiscussionFragment discussion = open(home, "Chest pain case");
        Intent sync;
        // Started services are taken in order until the comment sync appears. If it was never
        // started, the loop reaches a null intent and the test fails there.
        do {
            sync = shadowOf(home).getNextStartedService();
        } while (!sync.getComponent().getClassName().equals(CommentRequestService.class.getName()));
        // Robolectric does not run services on its own. Building one from the captured intent and
        // starting it makes the comment request run, so the discussion's comments fill.
        Robolectric.buildService(CommentRequestService.class, sync).create().startCommand(0, 1);
        AppRun.waitFor("comments", () -> !discussion.comments.isEmpty());

        int file = 0;
        // Looks for the first comment of type 1, which renders as a file name. The loop runs past
        // the end if there is none.
        while (((Comment) discussion.comments.get(file)).getCommentType() != 1)
            file++;
        View row = discussion.commentsAdapter.getView(file, null, null);
        View name = row.findViewById(R.id.comment_content);
        // A file comment's content view shows the file name.
        assertEquals("notes.txt", ((android.widget.TextView) name).getText().toString());
        name.performClick();
        assertEquals("Are you sure to download file?", AppRun.alert());
        AppRun.confirm();
        AppRun.waitFor("download", () -> "File Downloaded Successfully".equals(AppRun.alert()));
        // The file is saved in the external storage root under a fixed prefix followed by the
        // server's file name. Its bytes are compared one for one with the server's copy.
        File saved = new File(Environment.getExternalStorageDirectory(), "GyaeAppnotes.txt");
        try (InputStream in = new URL("http://app-backend.example/uploads/notes.txt").openStream()) {
            assertTrue(java.util.Arrays.equals(in.readAllBytes(), Files.readAllBytes(saved.toPath())));
        }

        // downloadfile is called directly with an address that has no file. After confirming, the
        // download must end with the failure alert.
        discussion.downloadfile("http://app-backend.example/uploads/gone.txt", home);
        AppRun.confirm();
        AppRun.waitFor("failed download", () -> "Something went wrong. Please try again".equals(AppRun.alert()));
    }

    /** A gallery that holds one picture, as the picker's content provider. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test and the provider instance Robolectric creates share one file. It
         * must be set before the first query or openFile.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // URIs under /nopath/ get a cursor with no DATA column and no rows, so no file path
            // can be read for them. The test still expects picture B to be taken, which can only
            // come through openFile.
            if (uri.getPath().startsWith("/nopath/"))
                return new MatrixCursor(new String[]{"_display_name"});
            // Any other URI gets one row whose DATA is the picture's absolute path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI opens the same file, read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery is read-only: insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void createsADiscussionWithAPicture() throws Exception {
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "xray.jpg");
        // A 200x100 picture of one colour, written to the cache as a JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        discussions(home).getView().findViewById(R.id.fab_create_discussion).performClick();
        AppRun.waitFor("new discussion", () -> AppRun.shown(home) instanceof CreateDiscussionFragment);
        CreateDiscussionFragment create = (CreateDiscussionFragment) AppRun.shown(home);
        // Tapping slot A brings up the choice, and its gallery view must start a pick activity.
        create.getView().findViewById(R.id.a_imageView).performClick();
        create.mGalleryImageView.performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(home).getNextStartedActivity().getAction());
        // The pick result is handed to the fragment as the gallery would return it, with a URI the
        // provider answers by file path.
        create.onActivityResult(CreateDiscussionFragment.REQUEST_LOAD_IMG_ONE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/images/1")));
        assertFalse(create.post.getPostPicA().isEmpty());
        // a picture whose provider keeps no file path
        create.onActivityResult(CreateDiscussionFragment.REQUEST_LOAD_IMG_TWO, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/nopath/2")));
        assertFalse(create.post.getPostPicB().isEmpty());

        // A unique title so the first post of the refreshed list can be matched to this upload.
        String title = "Murmur in athlete " + System.nanoTime();
        create.titleInput.setText(title);
        create.contentInput.setText("Systolic murmur, 19 year old runner.");
        create.getView().findViewById(R.id.upload_discussions_button).performClick();
        AppRun.waitFor("uploaded", () -> "Discussion Uploaded".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.waitFor("list", () -> AppRun.shown(home) instanceof DiscussionListFragment
                && !((DiscussionListFragment) AppRun.shown(home)).discussionList.isEmpty());
        // The new discussion is expected at the top of the list shown after the upload.
        Post first = (Post) ((DiscussionListFragment) AppRun.shown(home)).discussionList.get(0);
        assertEquals(title, first.getPostTitle());
        try (InputStream in = new URL(first.getPostPicA()).openStream()) {
            byte[] jpeg = in.readAllBytes();
            // FF D8 is the JPEG start-of-image marker, so the server returned an image for picture
            // A.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }

    @Test
    public void deletesMyDiscussionOnLongPress() {
        String title = "Mine to delete " + System.nanoTime();
        // Inserts a discussion straight on the server, posted by member 6, the id every row of my
        // discussions must carry. success must read 1.
        assertEquals(1, FormPost.success(FormPost.send("http://discussions.example/insert_discussion.php", "post_title", title,
                "post_content", "x", "post_by_id", "6", "post_pic_a", "", "post_pic_b", "", "post_pic_c", "", "post_pic_d", "",
                "post_date", "2030-01-01 00:00:00", "post_category", "all")));
        // Zaw has no picture, so no later image load lays the list out again before it is drawn.
        HomeAcivity home = AppRun.signIn("zaw@example.com", "zaw123");
        AppRun.open(home, R.id.menu_my_discussions);
        DiscussionMyListFragment mine = (DiscussionMyListFragment) AppRun.shown(home);
        AppRun.waitFor("my discussions", () -> !mine.discussions.isEmpty());
        // Delayed main-thread work runs for two seconds of fake time. The window is then drawn
        // once into an off-screen bitmap, so the list is laid out and drawn before the long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = home.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Stays -1 unless the inserted title is found. Each row is also checked to belong to
        // member 6.
        int position = -1;
        for (int i = 0; i < mine.discussions.size(); i++) {
            Post post = (Post) mine.discussions.get(i);
            assertEquals(6, post.getPostById());
            if (post.getPostTitle().equals(title))
                position = i;
        }
        assertTrue(position >= 0);

        // consumed, so the discussion does not also open
        assertTrue(mine.pagingListView.getOnItemLongClickListener().onItemLongClick(mine.pagingListView, null, position, position));
        // The long press asks for confirmation before anything is deleted.
        assertEquals("Are Your Sure to Delete this Discussion ?", AppRun.alert());
        AppRun.confirm();
        // Confirming replaces the fragment with a new one that reloads the list, and the deleted
        // title must be gone from it.
        AppRun.waitFor("a fresh list", () -> AppRun.shown(home) != mine
                && !((DiscussionMyListFragment) AppRun.shown(home)).discussions.isEmpty());
        for (Object post : ((DiscussionMyListFragment) AppRun.shown(home)).discussions)
            assertFalse(((Post) post).getPostTitle().equals(title));
    }
}
