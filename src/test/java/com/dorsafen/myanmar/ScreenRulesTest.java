/*
 * Checks five pieces of screen behaviour under Robolectric, each test building its own objects.
 * The attachment test compares the fragment's encoding with Android's own Base64 of the same
 * bytes. The picture tests call the static bitmap helpers directly. The form tests attach a
 * fragment, click upload and then feed canned server replies straight into the upload task. The
 * last two tests build real activities and a menu and inspect the views they leave behind.
 */
package com.dorsafen.myanmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.brinerex.menuitem.RefreshMenuItemHelper;

import java.io.ByteArrayInputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Attachment encoding, picture transforms, the new-discussion checks, the refresh item and a read-only profile. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

    @Test
    public void attachmentIsBase64OfAllBytesAcrossReadBuffers() {
        // 25000 random bytes from a fixed seed of 7, so every run feeds the same data; any chunk
        // that is dropped or repeated while the stream is read changes the encoded string.
        byte[] bytes = new byte[25000];
        new Random(7).nextBytes(bytes);
        assertEquals(Base64.encodeToString(bytes, Base64.DEFAULT),
                new DiscussionFragment().getStringFile(new ByteArrayInputStream(bytes)));
    }

    /**
     * Builds an ARGB_8888 bitmap from colours given row by row; the stride equals the width, so
     * colors must hold width times height values, e.g. 2 by 1 takes two colours.
     */
    static Bitmap pixels(int width, int height, int... colors) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setPixels(colors, 0, width, 0, 0, width, height);
        return b;
    }

    /**
     * Native graphics mode makes Robolectric really draw pixels, which the getPixel checks on the
     * flipped bitmaps rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesScaleWithinMaxSizeRotateAndFlip() {
        // The longer side is cut to the maximum of 100 and the other keeps the ratio: 400 by 200
        // gives 100 by 50, and 300 by 1200 gives 25 by 100.
        Bitmap wide = CreateDiscussionFragment.scaleDown(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100, true);
        assertEquals(100, wide.getWidth());
        assertEquals(50, wide.getHeight());
        Bitmap tall = CreateDiscussionFragment.scaleDown(Bitmap.createBitmap(300, 1200, Bitmap.Config.ARGB_8888), 100, true);
        assertEquals(25, tall.getWidth());
        assertEquals(100, tall.getHeight());

        // A 90 degree turn swaps the sides, so 40 by 20 becomes 20 by 40.
        Bitmap turned = CreateDiscussionFragment.rotate(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 90);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());

        // Flags true, false mirror left to right: red, blue on one row becomes blue, red; flags
        // false, true on one column swap top and bottom.
        Bitmap mirrored = CreateDiscussionFragment.flip(pixels(2, 1, Color.RED, Color.BLUE), true, false);
        assertEquals(Color.BLUE, mirrored.getPixel(0, 0));
        assertEquals(Color.RED, mirrored.getPixel(1, 0));
        Bitmap upsideDown = CreateDiscussionFragment.flip(pixels(1, 2, Color.RED, Color.BLUE), false, true);
        assertEquals(Color.BLUE, upsideDown.getPixel(0, 0));
        assertEquals(Color.RED, upsideDown.getPixel(0, 1));
    }

    @Test
    public void newDiscussionNeedsTitleAndContentAndUploadReportsResults() {
        CreateDiscussionFragment f = ListRulesTest.attach(new CreateDiscussionFragment());
        android.app.FragmentManager fragments = f.getFragmentManager();
        View upload = f.getView().findViewById(R.id.upload_discussions_button);
        // Content is set but the title is left empty, so upload must refuse with the alert and
        // send nothing.
        f.contentInput.setText("Share your protocols");
        assertEquals("Enter Data Correctly", ListRulesTest.alertFrom(upload::performClick));
        f.titleInput.setText("Dengue");
        // Now the title is set and the content is cleared, which proves each field is required on
        // its own.
        f.contentInput.setText("");
        assertEquals("Enter Data Correctly", ListRulesTest.alertFrom(upload::performClick));

        // A null result is reported as a network error, and a reply with success 0 as a general
        // failure; neither leaves the screen.
        assertEquals("Network Error. Please try again", ListRulesTest.alertFrom(() -> new AsyncUploadDiscussion(f).onPostExecute(null)));
        assertEquals("Something went wrong .. please try again",
                ListRulesTest.alertFrom(() -> new AsyncUploadDiscussion(f).onPostExecute("{'success':0}")));
        // Only success 1 shows the toast and queues the switch to the discussion list.
        assertEquals("Discussion Uploaded",
                ListRulesTest.toastFrom(() -> new AsyncUploadDiscussion(f).onPostExecute("{'success':1}")));
        // Fragment transactions commit later, so they are run here before the content frame is
        // read.
        fragments.executePendingTransactions();
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof DiscussionListFragment);
    }

    @Test
    public void refreshItemShowsProgressOnlyWhileLoadingAndOnlyOnceSet() {
        HomeAcivity home = Robolectric.buildActivity(HomeAcivity.class).setup().get();
        // A PopupMenu is used only to get a real Menu instance that the helper can inflate the
        // refresh item into.
        Menu menu = new PopupMenu(home, new View(home)).getMenu();
        RefreshMenuItemHelper helper = new RefreshMenuItemHelper();
        assertTrue(helper.onCreateOptionsMenu(new MenuInflater(home), menu, false));
        MenuItem item = menu.findItem(com.brinerex.menuitem.R.id.action_refresh);

        // Fresh helpers with no menu item set must do nothing: start adds no view, and stop leaves
        // a view set by someone else in place.
        new RefreshMenuItemHelper().startLoading();
        assertNull(item.getActionView());
        View own = new View(home);
        item.setActionView(own);
        new RefreshMenuItemHelper().stopLoading();
        assertSame(own, item.getActionView());
        // The view is cleared so the next start is checked from an empty item.
        item.setActionView(null);

        helper.setMenuItem(item);
        helper.startLoading();
        View progress = item.getActionView();
        // While loading, the action view is a ViewGroup whose first child is a ProgressBar; stop
        // removes it again.
        assertTrue(progress instanceof ViewGroup && ((ViewGroup) progress).getChildAt(0) instanceof ProgressBar);
        helper.stopLoading();
        assertNull(item.getActionView());
    }

    @Test
    public void hiddenProfileIsReadOnlyWithoutSave() {
        User user = new User();
        user.setUserName("Htet Surgeon");
        int[] fields = {R.id.profile_name, R.id.profile_gender, R.id.profile_specialty, R.id.profile_city, R.id.profile_contact,
                R.id.profile_designation, R.id.profile_cnic, R.id.profile_pmdc};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class).putExtra("object", user);
        EditProfileActivity own = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // The copied intent carries the same user plus hidden set to 1, so the two activities
        // differ only in that extra.
        EditProfileActivity other = Robolectric.buildActivity(EditProfileActivity.class, new Intent(intent).putExtra("hidden", 1))
                .setup().get();
        // Every profile field is editable on one's own profile and disabled on the hidden one, and
        // Save is hidden there too.
        for (int id : fields) {
            assertTrue(own.findViewById(id).isEnabled());
            assertFalse(other.findViewById(id).isEnabled());
        }
        assertEquals(View.VISIBLE, own.findViewById(R.id.profile_save).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.profile_save).getVisibility());
    }
}
