/*
 * Sets up a real HomeAcivity as context and calls each adapter's getView directly. The previous
 * row is passed back in as convertView, so every visibility and text must be set afresh rather
 * than carried over. The last test also clicks the activate toggles, polls the server's members
 * list until the flipped values appear, and writes the seeded values back in a finally block.
 */
package com.dorsafen.myanmar;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the list adapters show for each kind of row, and the activate toggle. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity; parent serves
     * only as getView's parent argument.
     */
    private final HomeAcivity home = Robolectric.buildActivity(HomeAcivity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(home);

    /**
     * Sets only the fields the adapters read; everything else keeps User's defaults.
     */
    static User user(int id, String name, String cnin, String morning, String evening, int active) {
        User u = new User();
        u.setUserId(id);
        u.setUserName(name);
        u.setCnin(cnin);
        u.setMornAdd(morning);
        u.setEvenAdd(evening);
        u.setActive(active);
        return u;
    }

    static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void agendaHidesCnin2RowsAndShowsTimeRangeOnlyWhenBothTimesParse() {
        // Row A has cnin "2" and two parseable times, so it is hidden yet still gets "02:30 PM -
        // 04:00 PM". Row B has cnin "1" and an evening value "4pm" that does not parse, so it
        // shows and falls back to "time".
        List<User> rows = Arrays.asList(user(1, "A", "2", "2024-03-05 14:30:00", "2024-03-05 16:00:00", 0),
                user(2, "B", "1", "2024-03-05 09:00:00", "4pm", 0));
        AgendaDataAdapter adapter = new AgendaDataAdapter(home, R.layout.list_item_layout, rows);
        View row = adapter.getView(0, null, parent);
        assertEquals(View.GONE, visibility(row, R.id.itemLayout));
        assertEquals("02:30 PM - 04:00 PM", text(row, R.id.timeRange));
        row = adapter.getView(1, row, parent);
        assertEquals(View.VISIBLE, visibility(row, R.id.itemLayout));
        assertEquals("time", text(row, R.id.timeRange));
    }

    @Test
    public void workshopShowsPlaceholderOnlyForEmptyCnin() {
        // An empty cnin hides cninText and shows emptyCninLayout; any other value reverses that
        // and is shown as given.
        List<User> rows = Arrays.asList(user(1, "A", "", "", "", 0), user(2, "B", "12/ABC(N)1", "", "", 0));
        WorkshopDataAdapter adapter = new WorkshopDataAdapter(home, R.layout.providergrid_item, rows);
        View row = adapter.getView(0, null, parent);
        assertEquals(View.GONE, visibility(row, R.id.cninText));
        assertEquals(View.VISIBLE, visibility(row, R.id.emptyCninLayout));
        row = adapter.getView(1, row, parent);
        assertEquals(View.VISIBLE, visibility(row, R.id.cninText));
        assertEquals(View.GONE, visibility(row, R.id.emptyCninLayout));
        assertEquals("12/ABC(N)1", text(row, R.id.cninText));
    }

    @Test
    public void highlightsShowDashRowsAsHeadersWithoutTheDash() {
        // A leading "-" marks a header: "-Cardiology" shows as header "Cardiology" with
        // reply_layout hidden, while "ECG basics" shows as item text with the header hidden.
        HighlightsDataAdapter adapter = new HighlightsDataAdapter(home, R.layout.highlight_item,
                Arrays.asList("-Cardiology", "ECG basics"));
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, visibility(row, R.id.header_text));
        assertEquals(View.GONE, visibility(row, R.id.reply_layout));
        assertEquals("Cardiology", text(row, R.id.header_text));
        row = adapter.getView(1, row, parent);
        assertEquals(View.GONE, visibility(row, R.id.header_text));
        assertEquals(View.VISIBLE, visibility(row, R.id.reply_layout));
        assertEquals("ECG basics", text(row, R.id.item_text));
    }

    @Test
    public void onlineMembersShowLetterHeaderOnlyWhenTheLetterChanges() {
        // The header shows the first letter in upper case and appears only when that letter
        // differs from the previous item's, ignoring case: "Aung" shows A, "aye" shows none, "Ba"
        // shows B.
        OnlineMemberDataAdapter adapter = new OnlineMemberDataAdapter(home, R.layout.list_row_online_member,
                Arrays.asList(user(1, "Aung", "", "", "", 1), user(2, "aye", "", "", "", 1), user(3, "Ba", "", "", "", 1)));
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, visibility(row, R.id.initialcontainer));
        assertEquals("A", text(row, R.id.txtInitial));
        row = adapter.getView(1, row, parent);
        assertEquals(View.GONE, visibility(row, R.id.initialcontainer));
        row = adapter.getView(2, row, parent);
        assertEquals(View.VISIBLE, visibility(row, R.id.initialcontainer));
        assertEquals("B", text(row, R.id.txtInitial));
        // scrolled back up: the rows are drawn bottom-up, the headers stay where they were
        row = adapter.getView(1, row, parent);
        // Position 1 stays headerless even right after position 2 was drawn, so the check compares
        // with the item before the position, not with the last row drawn.
        assertEquals(View.GONE, visibility(row, R.id.initialcontainer));
        row = adapter.getView(0, row, parent);
        assertEquals(View.VISIBLE, visibility(row, R.id.initialcontainer));
    }

    /**
     * Returns the server's active value for the id, or -1 when the id is absent or the fetch or
     * parse throws. -1 matches no expected value, so waitFor keeps polling until its 15 s limit.
     */
    static int activeOnServer(int id) {
        try {
            JSONArray members = new JSONObject(FormPost.send("http://app-backend.example/get_members_list.php"))
                    .getJSONArray("server_response");
            for (int i = 0; i < members.length(); i++)
                if (members.getJSONObject(i).getInt("id") == id)
                    return members.getJSONObject(i).getInt("active");
        } catch (JSONException | NullPointerException e) {
            // not answered yet
        }
        return -1;
    }

    @Test
    public void activateLabelFollowsActiveAndAClickSendsTheFlippedValue() {
        // seed: member 3 is inactive (0), member 6 active (1); both are put back below
        List<User> rows = new ArrayList<>(Arrays.asList(user(3, "Pyae", "", "", "", 0), user(6, "Zaw", "", "", "", 1),
                user(4, "Nay", "", "", "", 2)));
        // Only active 1 labels the button Deactivate: member 3 (0) and member 4 (2) both show
        // Activate.
        ActivateDataAdapter adapter = new ActivateDataAdapter(home, R.layout.user_data_item, rows);
        // Each getView gets null as convertView, so the two buttons are separate views that both
        // stay clickable.
        Button activate = (Button) adapter.getView(0, null, parent).findViewById(R.id.toggleActivate);
        Button deactivate = (Button) adapter.getView(1, null, parent).findViewById(R.id.toggleActivate);
        assertEquals("Activate", activate.getText().toString());
        assertEquals("Deactivate", deactivate.getText().toString());
        assertEquals("Activate", text(adapter.getView(2, null, parent), R.id.toggleActivate));
        try {
            activate.performClick();
            // A click is expected to send the flipped value, so member 3 goes from 0 to 1 and
            // member 6 from 1 to 0 on the server.
            AppRun.waitFor("member 3 active", () -> activeOnServer(3) == 1);
            deactivate.performClick();
            AppRun.waitFor("member 6 inactive", () -> activeOnServer(6) == 0);
        } finally {
            // Runs even when a wait fails, putting members 3 and 6 back to their seeded values;
            // member 4 is never clicked.
            FormPost.send("http://app-backend.example/set_active.php", "id", "3", "active", "0");
            FormPost.send("http://app-backend.example/set_active.php", "id", "6", "active", "1");
        }
    }
}
