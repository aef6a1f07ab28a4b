/*
 * Robolectric tests that check the app's stored login and the rules its list tasks follow, mostly
 * without the network. Fragments are attached to a fresh HomeAcivity, and each task's
 * onPostExecute is then called on the test thread with a canned response. The responses are JSON
 * with single quotes, built by rows and the row makers post, news and comment. alertFrom and
 * toastFrom run one action and return the message it showed. Together they cover which responses
 * replace a list, which add to it, which leave it as it was, and which message each failure shows.
 */
package com.dorsafen.myanmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stored login, the list tasks' error paths, paging, sorting and the comment refresh receiver. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    /**
     * A response with an empty result array. The tasks treat it as no rows, not as a failure.
     */
    static final String EMPTY = "{'server_response':[]}";

    /** Shows the fragment in a fresh HomeAcivity. */
    static <F extends Fragment> F attach(F fragment) {
        // A new activity for each call. commitNow attaches the fragment at once, so its view
        // exists when it is returned.
        HomeAcivity home = Robolectric.buildActivity(HomeAcivity.class).setup().get();
        home.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        return fragment;
    }

    /** Runs the action and returns the message of the alert it shows (no looper run needed). */
    static String alertFrom(Runnable action) {
        // Any earlier dialog is dismissed, and the new one is compared by identity, so only a
        // dialog shown by this action passes.
        Dialog before = ShadowDialog.getLatestDialog();
        if (before != null)
            before.dismiss();
        action.run();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue("an alert is showing", shown != null && shown != before && shown.isShowing());
        // android.R.id.message is the platform alert's message view.
        return ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
    }

    static String toastFrom(Runnable action) {
        // Reset first, so a null result means the action showed no toast.
        ShadowToast.reset();
        action.run();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * rows(1, 3, f) gives "{'server_response':[f(1),f(2),f(3)]}". A count of 0 gives the same
     * content as EMPTY.
     */
    static String rows(int from, int count, IntFunction<String> row) {
        List<String> all = new ArrayList<>();
        for (int i = from; i < from + count; i++)
            all.add(row.apply(i));
        return "{'server_response':[" + String.join(",", all) + "]}";
    }

    static String post(int id) {
        // count_comment is id % 7, so posts 1 to 5 carry 1 to 5 comments and post 12 carries 5.
        // Every other text field is empty.
        return "{'post_id':" + id + ",'post_category':'','post_title':'','post_content':'','post_pic_a':'','post_pic_b':'','post_pic_c':'',"
                + "'post_pic_d':'','post_by_name':'','post_by_pic':'','post_date':'','post_by_id':2,'post_by_specialty':'','count_comment':" + (id % 7) + "}";
    }

    static String news(int id) {
        // Titles read "N" plus the id, which the paging tests use to find rows.
        return "{'news_id':" + id + ",'news_title':'N" + id + "','news_content':'C','news_pic':'','news_date':'2024-01-01 10:00:00'}";
    }

    static String comment(int id) {
        // Content reads "c" plus the id. Every row has type 0 and author 2.
        return "{'comment_id':" + id + ",'comment_content':'c" + id + "','comment_by_name':'','comment_by_pic':'','comment_date':'',"
                + "'comment_by_speciality':'','comment_type':0,'comment_by_id':2}";
    }

    static DiscussionFragment discussion() {
        return discussion("2024-03-10 09:15:00");
    }

    static DiscussionFragment discussion(String date) {
        // Post 1 by user 2, passed under "discussion" before the fragment is attached.
        Post post = new Post();
        post.setPostId("1");
        post.setPostDate(date);
        post.setPostById(2);
        Bundle args = new Bundle();
        args.putSerializable("discussion", post);
        DiscussionFragment fragment = new DiscussionFragment();
        fragment.setArguments(args);
        return attach(fragment);
    }

    static List<Object> stored(User u) {
        // The order of the expected lists below.
        return Arrays.asList(u.getUserId(), u.getUserType(), u.getUserEmail(), u.getUserName(), u.getPic(), u.getGender(),
                u.getSpeciality(), u.getAddress(), u.getPhone(), u.getIntro(), u.getCnin(), u.getPmdc(), u.getActive());
    }

    @Test
    public void storedLoginRoundTripsSkipsEmptyValuesAndLogoutRestoresDefaults() {
        Context ctx = RuntimeEnvironment.getApplication();
        SplashActivity splash = new SplashActivity();
        // What getLoggedInUser returns when nothing is stored: -1 ids, "logout" as email, "*" as
        // name and picture, "-1" texts and active 0.
        List<Object> defaults = Arrays.asList(-1, -1, "logout", "*", "*", "-1", "-1", "-1", "-1", "-1", "-1", "-1", 0);
        assertEquals(defaults, stored(splash.getLoggedInUser(ctx)));

        splash.setRegister("mya@example.com", 2, 1, "Mya", "http://p/1.png", "Female", "Cardiology", "Mandalay", "09-2",
                "Physician", "1", 1, "9/MAN", "20002", ctx);
        assertEquals(Arrays.asList(2, 1, "mya@example.com", "Mya", "http://p/1.png", "Female", "Cardiology", "Mandalay", "09-2",
                "Physician", "9/MAN", "20002", 1), stored(splash.getLoggedInUser(ctx)));

        // Empty and null strings leave the stored values as they were, while the ints (3, 0) and
        // active 0 overwrite them. An empty register flag keeps "1".
        splash.setRegister("", 3, 0, null, "", null, "", null, "", null, "", 0, null, "", ctx);
        assertEquals(Arrays.asList(3, 0, "mya@example.com", "Mya", "http://p/1.png", "Female", "Cardiology", "Mandalay", "09-2",
                "Physician", "9/MAN", "20002", 0), stored(splash.getLoggedInUser(ctx)));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(ctx).getString("register", ""));

        // Logging out brings back every default and sets register to "0".
        splash.setLogOut(ctx);
        assertEquals(defaults, stored(splash.getLoggedInUser(ctx)));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(ctx).getString("register", ""));
    }

    @Test
    public void picsTaskKeepsListOnEmptyStopsAtBadRowAndAlertsWhenDown() {
        PicsFragment f = attach(new PicsFragment());
        // The fragment's own first load must end first, or its result could overwrite the canned
        // ones below.
        AppRun.waitFor("the first load", () -> !f.progressDialog.isShowing());

        new AsyncGetOnlineMembers(f).onPostExecute("{'server_response':[{'id':1,'pic':''},{'id':2,'pic':''}]}");
        List<Object> shown = new ArrayList<Object>(f.items);
        assertEquals(2, shown.size());
        new AsyncGetOnlineMembers(f).onPostExecute(EMPTY);
        assertEquals(shown, f.items);

        // Row {'id':4} has no pic, so reading stops there and only user 3 is kept. The earlier two
        // rows are replaced, not added to.
        new AsyncGetOnlineMembers(f).onPostExecute("{'server_response':[{'id':3,'pic':''},{'id':4},{'id':5,'pic':''}]}");
        assertEquals(1, f.items.size());
        assertEquals(3, ((User) f.items.get(0)).getUserId());

        // Shown again so the failure can be seen to hide it.
        f.progressDialog.show();
        assertEquals("Something went wrong. please try agian", alertFrom(() -> new AsyncGetOnlineMembers(f).onPostExecute(null)));
        assertFalse(f.progressDialog.isShowing());
        // A null response leaves the list as it was.
        assertEquals(1, f.items.size());
    }

    @Test
    public void pdfListTasksHideProgressAndAlertWhenDownAndKeepListOnEmpty() throws Exception {
        PrepareListFragment prepare = attach(new PrepareListFragment());
        // The layout turning invisible marks the end of the first load.
        AppRun.waitFor("the first load", () -> prepare.progressLayout.getVisibility() == View.INVISIBLE);
        prepare.progressLayout.setVisibility(View.VISIBLE);
        assertEquals("Something went wrong. please try agian", alertFrom(() -> new AsyncGetListMembers(prepare).onPostExecute(null)));
        assertEquals(View.INVISIBLE, prepare.progressLayout.getVisibility());

        // TextBooksListFragment's own (private) task, reached by reflection
        TextBooksListFragment books = attach(new TextBooksListFragment());
        AppRun.waitFor("the first load", () -> books.loadingLayout.getVisibility() == View.INVISIBLE);
        // The nested class's constructor takes the outer instance first, then its own fragment
        // argument, hence two TextBooksListFragment parameters. onPostExecute is found by its
        // erased Object parameter.
        Class<?> type = Class.forName(TextBooksListFragment.class.getName() + "$AsyncGetListMembers");
        Constructor<?> make = type.getDeclaredConstructor(TextBooksListFragment.class, TextBooksListFragment.class);
        Method post = type.getDeclaredMethod("onPostExecute", Object.class);
        make.setAccessible(true);
        post.setAccessible(true);
        // Each response runs on a new task instance. Reflection failures become an AssertionError
        // so the test stops at once.
        Consumer<String> run = response -> {
            try {
                post.invoke(make.newInstance(books, books), response);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        };
        run.accept("{'server_response':[{'name':'a','url':'u'},{'name':'b','url':'v'}]}");
        List<Object> shown = new ArrayList<Object>(books.pdfs);
        assertEquals(2, shown.size());
        run.accept(EMPTY);
        assertEquals(shown, books.pdfs);
        books.loadingLayout.setVisibility(View.VISIBLE);
        assertEquals("Something went wrong. please try agian", alertFrom(() -> run.accept(null)));
        assertEquals(View.INVISIBLE, books.loadingLayout.getVisibility());
    }

    @Test
    public void discussionScreenTasksReportFailures() {
        DiscussionFragment f = discussion();
        assertEquals("Network Error. Please try again", alertFrom(() -> new AsyncGetComments(f).onPostExecute(null)));

        // Hidden as while a comment is sending. A failed send must show it again.
        f.submitButton.setVisibility(View.INVISIBLE);
        assertEquals("Connection Failed", toastFrom(() -> new AsyncSubmitComment(f).onPostExecute(null)));
        assertEquals(View.VISIBLE, f.submitButton.getVisibility());
        f.commentInput.setText("Do a troponin");
        // success 0 keeps the text for another try. success 1 clears it and shows no toast.
        assertEquals("Connection Failed", toastFrom(() -> new AsyncSubmitComment(f).onPostExecute("{'success':0}")));
        assertEquals("Do a troponin", f.commentInput.getText().toString());
        assertEquals(null, toastFrom(() -> new AsyncSubmitComment(f).onPostExecute("{'success':1}")));
        assertEquals("", f.commentInput.getText().toString());

        // One profile row. Its 'contact' value becomes the user's phone, as the last assertion
        // shows.
        String profile = "{'id':5,'name':'Htet','email':'h@e','designation':'D','specialty':'S','city':'C','pic':'','pmdc':'P',"
                + "'cnic':'N','contact':'09','dob':'1980','morn_clinic':'','morn_add':'','morn_time':'','morn_contact':'',"
                + "'even_clinic':'','even_add':'','even_time':'','even_contact':'0977','rating':3,'active':1}";
        String wrong = "Something went wrong. Please try again";
        assertEquals(wrong, alertFrom(() -> new AsyncGetProfile(f).onPostExecute(null)));
        // Two rows give the same error, so only a response of exactly one row opens a profile.
        assertEquals(wrong, alertFrom(() -> new AsyncGetProfile(f).onPostExecute("{'server_response':[" + profile + "," + profile + "]}")));
        new AsyncGetProfile(f).onPostExecute("{'server_response':[" + profile + "]}");
        // The profile opens read-only (hidden 1) with the user read from the row: id 5, phone
        // "09".
        Intent opened = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("hidden", 0));
        assertEquals(5, ((User) opened.getSerializableExtra("object")).getUserId());
        assertEquals("09", ((User) opened.getSerializableExtra("object")).getPhone());
    }

    @Test
    public void commentReceiverReplacesOnlyWithLongerLists() {
        DiscussionFragment f = discussion();
        CommentRequestReceiver receiver = new CommentRequestReceiver(f);
        // One intent is reused, and each putExtra replaces the previous response.
        Intent intent = new Intent(CommentRequestReceiver.PROCESS_RESPONSE);
        receiver.onReceive(f.getActivity(), intent.putExtra("commentResponse", rows(1, 2, ListRulesTest::comment)));
        List<Object> shown = new ArrayList<Object>(f.comments);
        assertEquals(2, shown.size());
        // A shorter list (1 row), an equal one (2), a non-JSON body and a list with a bad row all
        // leave the 2 comments shown.
        receiver.onReceive(f.getActivity(), intent.putExtra("commentResponse", rows(11, 1, ListRulesTest::comment)));
        receiver.onReceive(f.getActivity(), intent.putExtra("commentResponse", rows(21, 2, ListRulesTest::comment)));
        receiver.onReceive(f.getActivity(), intent.putExtra("commentResponse", "<html>busy</html>"));
        receiver.onReceive(f.getActivity(), intent.putExtra("commentResponse",
                "{'server_response':[" + comment(41) + ",{'comment_id':42}," + comment(43) + "]}"));
        assertEquals(shown, f.comments);
        // Only a longer list (3 rows) replaces them, and it replaces them whole, so c31 comes
        // first.
        receiver.onReceive(f.getActivity(), intent.putExtra("commentResponse", rows(31, 3, ListRulesTest::comment)));
        assertEquals(3, f.commentsAdapter.getCount());
        assertEquals("c31", ((Comment) f.comments.get(0)).getCommentContent());
    }

    @Test
    public void discussionPagesReplaceThenAddAndShortPageEndsPaging() {
        DiscussionListFragment f = attach(new DiscussionListFragment());
        // A stale entry shows that the first page replaces the list instead of adding to it.
        f.discussionList.add(new Post());
        // A full page of 20 keeps paging on and moves offset to 20.
        new AsyncGetDiscussion(f).onPostExecute(rows(1, 20, ListRulesTest::post));
        assertEquals(20, f.adapter.getCount());
        assertEquals("1", ((Post) f.adapter.getItem(0)).getPostId());
        assertTrue(f.hasMoreItems);
        assertEquals(20, f.offset);

        // 5 rows, fewer than 20, are added after the first 20 (25 in all) and end paging.
        new AsyncGetDiscussion(f).onPostExecute(rows(21, 5, ListRulesTest::post));
        assertEquals(25, f.adapter.getCount());
        assertEquals("1", ((Post) f.adapter.getItem(0)).getPostId());
        assertEquals("25", ((Post) f.adapter.getItem(24)).getPostId());
        assertFalse(f.hasMoreItems);

        // An empty page and a failure each only toast. The 25 rows stay.
        assertEquals("No more record found", toastFrom(() -> new AsyncGetDiscussion(f).onPostExecute(EMPTY)));
        assertEquals("Network Error. Please try again", toastFrom(() -> new AsyncGetDiscussion(f).onPostExecute(null)));
        assertEquals(25, f.adapter.getCount());
    }

    @Test
    public void newsPagesReplaceThenAddAndShortPageEndsPaging() {
        NewsListFragment f = attach(new NewsListFragment());
        f.data.add(new News());
        f.new AsyncGetNews(f).onPostExecute(rows(1, 20, ListRulesTest::news));
        assertEquals(20, f.adapter.getCount());
        assertEquals("N1", ((News) f.adapter.getItem(0)).getNewsTitle());
        assertTrue(f.hasMoreItems);
        assertEquals(20, f.offset);

        f.new AsyncGetNews(f).onPostExecute(rows(21, 3, ListRulesTest::news));
        assertEquals(23, f.adapter.getCount());
        assertEquals("N23", ((News) f.adapter.getItem(22)).getNewsTitle());
        assertFalse(f.hasMoreItems);

        assertEquals("No more record found", toastFrom(() -> f.new AsyncGetNews(f).onPostExecute(EMPTY)));
        assertEquals("Network Error. Please try again", toastFrom(() -> f.new AsyncGetNews(f).onPostExecute(null)));
        assertEquals(23, f.adapter.getCount());

        // a bad row ends the load with the error, keeping the rows read before it
        f.lv.setHasMoreItems(true);
        assertEquals("Network Error. Please try again",
                toastFrom(() -> f.new AsyncGetNews(f).onPostExecute("{'server_response':[" + news(24) + ",{'news_id':25}]}")));
        // Row 24, read before the bad row, is kept at index 23, and the list has no footer left.
        assertEquals("N24", ((News) f.adapter.getItem(23)).getNewsTitle());
        assertEquals(0, f.lv.getFooterViewsCount());
    }

    @Test
    public void unreadablePostDateLeavesTheDateEmpty() {
        // "soon" cannot be read as a date, so the date view stays empty while the discussion still
        // opens.
        DiscussionFragment f = discussion("soon");
        assertEquals("", f.dateView.getText().toString());
        assertEquals("1", f.post.getPostId());

        // the discussion a new-discussion notice opens
        new AsyncGetNotifyDiscussion(f).onPostExecute(rows(7, 1, ListRulesTest::post));
        assertEquals("7", f.post.getPostId());
        assertEquals("", f.dateView.getText().toString());
    }

    @Test
    public void mostDiscussedOrdersByCommentCountAsNumbers() {
        ArrayList<Post> posts = new ArrayList<>();
        // Ordered as text descending these would read "9", "2", "12". As numbers, sortList must
        // give 12, 9, 2.
        for (String count : new String[] {"9", "2", "12"}) {
            Post p = new Post();
            p.setPostCommentCount(count);
            posts.add(p);
        }
        new DiscussionListFragment().sortList(posts);
        assertEquals(Arrays.asList("12", "9", "2"), posts.stream().map(Post::getPostCommentCount).collect(Collectors.toList()));

        // the first page of "most discussed" (newest 0) is shown in that order
        DiscussionListFragment f = attach(new DiscussionListFragment());
        // newest 0 is the most-discussed mode. Posts 1 to 5 carry 1 to 5 comments (id % 7), so
        // they show as 5 down to 1.
        f.newest = 0;
        new AsyncGetDiscussion(f).onPostExecute(rows(1, 5, ListRulesTest::post));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < f.adapter.getCount(); i++)
            shown.add(((Post) f.adapter.getItem(i)).getPostCommentCount());
        assertEquals(Arrays.asList("5", "4", "3", "2", "1"), shown);
    }
}
