/*
 * Robolectric tests that sign a member or the admin in through AppRun, walk from the home screen
 * by tapping menu entries and tiles, and check each content screen against the backend's data:
 * paged news, the textbook and prepare item lists, lounge pictures, the web-page screens online
 * and offline, the event countdown, footers, the agenda and the admin's activation toggle. The
 * helpers page, backHome and list carry navigation between steps. Every trip starts from home, so
 * a loop that opens several screens pops back to "main" before the next one. The activation test
 * changes member 6 on the server and sets that member back to active in its finally block.
 */
package com.dorsafen.myanmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** News, textbooks, prepare, lounge, web pages, event, footers, agenda, activation. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /** Opens a home entry, then taps the given views of each fragment shown on the way. */
    static Fragment page(HomeAcivity home, int entry, int... taps) {
        // Starts from the fragment AppRun.open returns. Each tap is clicked on the fragment shown
        // at that moment, then the wait holds until a different fragment object is shown, so the
        // next id is looked up in the new page. With no taps, the opened fragment itself is
        // returned.
        Fragment shown = AppRun.open(home, entry);
        for (int tap : taps) {
            // shown is reassigned on each pass, so the lambda below needs this effectively final
            // copy of the tapped fragment.
            Fragment before = shown;
            before.getView().findViewById(tap).performClick();
            // Compares by identity, so any replacement counts, even by another instance of the
            // same fragment class.
            AppRun.waitFor("page", () -> AppRun.shown(home) != before);
            shown = AppRun.shown(home);
        }
        return shown;
    }

    static void backHome(HomeAcivity home) {
        // POP_BACK_STACK_INCLUSIVE also removes the entry named "main", so every transaction
        // pushed after it is undone and the next open starts from home.
        home.getFragmentManager().popBackStackImmediate("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    static ListView list(Fragment fragment, int id) {
        // The cast fails with ClassCastException if the id names a view that is not a ListView.
        return (ListView) fragment.getView().findViewById(id);
    }

    @Test
    public void newsComeTwentyAPageAndOpenOne() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        NewsListFragment news = (NewsListFragment) AppRun.open(home, R.id.menu_news);
        // The first page must hold at least 20 rows before the scroll below can ask for more.
        AppRun.waitFor("first page", () -> news.data.size() >= 20);
        // Selecting the position just past the last row scrolls the list to its end, and the wait
        // that follows relies on that to start the next page's load.
        news.lv.setSelection(news.data.size());
        AppRun.waitFor("second page", () -> news.data.size() > 20);
        // With 23 news on the server, the second page brings 3 rows. offset 40 is two pages of 20
        // asked for, and the short page ends paging.
        assertEquals(23, news.data.size());
        assertEquals(40, news.offset);
        assertTrue(!news.hasMoreItems);

        // Taken before the click so the detail screen can be compared with the row that was
        // tapped.
        News first = (News) news.data.get(0);
        news.lv.performItemClick(null, 0, 0);
        AppRun.waitFor("news", () -> AppRun.shown(home) instanceof NewsFragment);
        Fragment item = AppRun.shown(home);
        ListView header = list(item, R.id.news_header);
        // The row is built straight from the header adapter, so nothing has to be drawn to read
        // the title.
        View row = header.getAdapter().getView(0, null, header);
        assertEquals(first.getNewsTitle(), ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        assertEquals(first.getNewsContent(), ((TextView) item.getView().findViewById(R.id.news_content)).getText().toString());
    }

    @Test
    public void textbooksAndPrepareOpenTheItemsPage() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        // Each pair is a menu entry and the id of its list view. lastNames is indexed by the same
        // s.
        int[][] sections = {{R.id.menu_textbooks, R.id.listView_textbooks}, {R.id.menu_prepare, R.id.lv_surgeries_list}};
        String[] lastNames = {"ဆေးပညာ လက်စွဲ", "စာမေးပွဲ လမ်းညွှန်"};
        for (int s = 0; s < sections.length; s++) {
            int[] section = sections[s];
            Fragment fragment = AppRun.open(home, section[0]);
            ListView items = list(fragment, section[1]);
            AppRun.waitFor("items", () -> items.getAdapter().getCount() > 0);
            // the server's UTF-8 names read as it sent them
            assertEquals(lastNames[s], ((Pdf) items.getAdapter().getItem(items.getAdapter().getCount() - 1)).getFileName());
            // Row 0 is tapped. The page it opens must have loaded this item's file URL into its
            // WebView.
            Pdf pdf = (Pdf) items.getAdapter().getItem(0);
            items.performItemClick(null, 0, 0);
            AppRun.waitFor("page", () -> AppRun.shown(home) instanceof TextBooksFragment);
            WebView web = (WebView) AppRun.shown(home).getView().findViewById(R.id.webView);
            assertEquals(pdf.getFileURL(), shadowOf(web).getLastLoadedUrl());
            // Back to home so the next section's menu entry can be tapped.
            backHome(home);
        }
        AppRun.sentOverHttpsOnly("/get_textbook_list.php");
    }

    @Test
    public void loungeShowsMemberPictures() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        // Learning menu first, then the lounge tile.
        PicsFragment pics = (PicsFragment) page(home, R.id.menu_learning, R.id.lay_lounge);
        AppRun.waitFor("pictures", () -> !pics.items.isEmpty());
        for (Object member : pics.items)
            assertTrue(((User) member).getPic().startsWith("http"));
    }

    @Test
    public void webPagesLoadTheirAddressOrShowTheOfflinePanel() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        // Each row holds the taps from home (menu entry, then tiles), the WebView id, the offline
        // panel id and the address the page must load. Object[] holds these mixed types, so the
        // ids are cast back to Integer below.
        Object[][] pages = {
                {new int[]{R.id.menu_drugs, R.id.main_view_1}, R.id.webview_drugs, R.id.frame_no_internet_drugs, "https://reference.medscape.com/drugs/cardiovascular"},
                {new int[]{R.id.menu_drugs, R.id.main_view_2}, R.id.webViewNew, R.id.linearNoInternet, "https://reference.medscape.com/drug-interactionchecker"},
                {new int[]{R.id.menu_dictionary}, R.id.webView, R.id.webviewLayout, "http://www.online-medical-dictionary.org/"},
                {new int[]{R.id.menu_learning, R.id.lay_video}, R.id.youtubeWebview, R.id.noInternetLayout, "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/playlists?disable_polymer=1"},
                {new int[]{R.id.menu_aha}, R.id.webView, R.id.myLayout, "https://aha-professional-heart-daily.herokuapp.com"},
                {new int[]{R.id.menu_journal}, R.id.WebView1, R.id.offlineLayout, "http://journal.example/"},
                {new int[]{R.id.menu_downloads}, R.id.webViewNew, R.id.linearNoInternet, "https://app.example/downloads.htm"}};
        // The online pass runs first. After the network is removed it stays off for every page of
        // the second pass.
        for (boolean online : new boolean[]{true, false}) {
            if (!online)
                shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            for (Object[] page : pages) {
                int[] path = (int[]) page[0];
                Fragment fragment = page(home, path[0], java.util.Arrays.copyOfRange(path, 1, path.length));
                WebView web = (WebView) fragment.getView().findViewById((Integer) page[1]);
                // The address is loaded in both passes. Only the offline panel's visibility
                // depends on the network.
                assertEquals(page[3], shadowOf(web).getLastLoadedUrl());
                assertEquals(online ? View.GONE : View.VISIBLE, fragment.getView().findViewById((Integer) page[2]).getVisibility());
                // The WebView stays hidden until the page finishes. Robolectric loads nothing, so
                // the client's onPageFinished is called by hand and must make it visible.
                assertEquals(View.GONE, web.getVisibility());
                shadowOf(web).getWebViewClient().onPageFinished(web, (String) page[3]);
                assertEquals(View.VISIBLE, web.getVisibility());
                backHome(home);
            }
        }
    }

    @Test
    public void eventCountsDown() {
        AppRun.signIn("member@example.com", "member123");
        // the signed-in home again, with its controller to leave and reopen the app below
        ActivityController<HomeAcivity> app = Robolectric.buildActivity(HomeAcivity.class).setup();
        HomeAcivity home = app.get();
        SubscribedFragment event = new SubscribedFragment();
        // 26 h 3 min 30 s = 93,810 s = 93,810,000 ms. That is 1 day (86,400 s) with 7,410 s left,
        // which gives 2 h and 3 min 30 s, so the screen shows 01, 02, 03. The extra 30 s keeps the
        // minute at 03 while the test runs.
        long ahead = ((26 * 60 + 3) * 60 + 30) * 1000L;
        // Formatted with the fragment's own DATE_FORMAT so the fragment can parse it back. It is
        // set before the fragment is attached.
        event.EVENT_DATE_TIME = new SimpleDateFormat(event.DATE_FORMAT).format(new Date(System.currentTimeMillis() + ahead));
        home.getFragmentManager().beginTransaction().replace(R.id.content_frame, event).commit();
        // tv_days stays null until the fragment's view is created, so the null check comes before
        // reading it.
        AppRun.waitFor("countdown", () -> event.tv_days != null && event.tv_days.getText().length() > 0);
        assertEquals("01", event.tv_days.getText().toString());
        assertEquals("02", event.tv_hour.getText().toString());
        assertEquals("03", event.tv_minute.getText().toString());

        // the member leaves the app and comes back: the countdown runs on
        app.pause().stop();
        // The seconds field is cleared so the wait below only passes if the countdown writes to it
        // again after the activity resumes.
        event.tv_second.setText("");
        app.restart().start().resume();
        AppRun.waitFor("countdown after coming back", () -> event.tv_second.getText().length() > 0);
    }

    @Test
    public void footersOpenContactDisclaimerAndHome() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        Fragment news = AppRun.open(home, R.id.menu_news);
        // The contact footer on the news screen opens the contact page.
        news.getView().findViewById(R.id.txtViewContactFooterButtonIcon).performClick();
        AppRun.waitFor("contact", () -> AppRun.shown(home) instanceof ContactFragment);
        backHome(home);

        Fragment drugs = page(home, R.id.menu_drugs, R.id.main_view_1);
        // On the drug page, the footer button with this id opens the disclaimer.
        drugs.getView().findViewById(R.id.btn_footer_social_icon).performClick();
        AppRun.waitFor("disclaimer", () -> AppRun.shown(home) instanceof DisclaimerFragment);
        AppRun.shown(home).getView().findViewById(R.id.homefooterButtonIcon).performClick();
        AppRun.waitFor("home", () -> AppRun.shown(home) instanceof MainFragment);
    }

    @Test
    public void tappedSessionJoinsTheAgenda() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        AgendaFragment agenda = (AgendaFragment) AppRun.open(home, R.id.menu_agenda);
        AppRun.waitFor("sessions", () -> !agenda.items.isEmpty());
        // The row is built straight from the agenda's adapter, with the list as its parent.
        View row = agenda.adapter.getView(0, null, list(agenda, R.id.agenda_list));
        assertEquals(((User) agenda.items.get(0)).getUserName(), ((TextView) row.findViewById(R.id.userName)).getText().toString());
        row.findViewById(R.id.itemLayout).performClick();
        // The session counts as added once this toast text is the latest one shown.
        AppRun.waitFor("added", () -> "Added to your agenda".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The toggle button of member id in the activation list shown now. */
    static Button toggle(HomeAcivity home, int id) {
        // Reads the very fragment its wait checked: the app may replace it at the next looper idle.
        Fragment[] checked = new Fragment[1];
        AppRun.waitFor("members", () -> (checked[0] = home.getFragmentManager().findFragmentById(R.id.content_frame))
                instanceof ActivateFragment
                && !((ActivateFragment) checked[0]).items.isEmpty());
        ActivateFragment shown = (ActivateFragment) checked[0];
        // Searches by user id from the top. If member id is not in the list, the index runs past
        // the end and get throws.
        int position = 0;
        while (((User) shown.items.get(position)).getUserId() != id)
            position++;
        // The button comes from a freshly built row for that position, so clicking it goes through
        // the adapter's own listener.
        return (Button) shown.adapter.getView(position, null, list(shown, R.id.members_list)).findViewById(R.id.toggleActivate);
    }

    @Test
    public void adminFlipsAMembersActivation() {
        HomeAcivity home = AppRun.signIn("admin@example.com", "admin123");
        AppRun.open(home, R.id.menu_activate);
        try {
            // Member 6 is active on the server at the start, so its button offers to deactivate.
            assertEquals("Deactivate", toggle(home, 6).getText().toString());
            // Each tap flips the member; the list shown next is a fresh one read from the server.
            for (String flipped : new String[] {"Activate", "Deactivate"}) {
                // Kept so the wait can tell when the tap has replaced the list fragment.
                Fragment before = AppRun.shown(home);
                toggle(home, 6).performClick();
                AppRun.waitFor("fresh list", () -> AppRun.shown(home) != before);
                assertEquals(flipped, toggle(home, 6).getText().toString());
            }
        } finally {
            // Runs whether the assertions passed or not, and sets member 6 back to active on the
            // server so the next run again starts from "Deactivate".
            FormPost.send("http://app-backend.example/set_active.php", "id", "6", "active", "1");
        }
    }
}
