/*
 * Robolectric tests for the attendance list against the seeded test server: rows and their status
 * icons, the help dialog, the name search, row clicks and the double back press. open logs in and
 * waits until the list has an adapter. row inflates a fresh view for a position straight from that
 * adapter. names joins every row's name with semicolons, so one string checks both the content and
 * the order.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AttendanceListActivityTest extends WithServer {
    private AttendanceListActivity activity;

    private void open() throws Exception {
        // logIn returns the intent MainActivity started, so the list is built just as after a real
        // login.
        activity = Robolectric.buildActivity(AttendanceListActivity.class, logIn("asha")).setup().get();
        idleUntil(() -> list().getAdapter() != null);
    }

    private ListView list() {
        return activity.findViewById(R.id.list);
    }

    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        // Each name is followed by a semicolon; a list with no rows gives the empty string.
        for (int i = 0; i < list().getAdapter().getCount(); i++) names.append(text(row(i), R.id.name)).append(';');
        return names.toString();
    }

    @Test
    public void showsTheCandidatesOfTheInvigilatorsCentreWithTheirStatus() throws Exception {
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
        assertEquals("Anil Kumar;Priya Sharma;Rahul Verma;", names());
        View anil = row(0);
        assertEquals("anilk", text(anil, R.id.username));
        assertEquals("CCD1001", text(anil, R.id.rollno));
        // The label keeps its colon and two trailing spaces as the row shows them.
        assertEquals("Aadhaar:  ", text(anil, R.id.gov_id));
        assertEquals("1234-5678-9012", text(anil, R.id.gov_id_key));
        // Expected icons in row order: not yet marked, present, not allowed.
        int[] icons = {R.drawable.notmarked, R.drawable.present, R.drawable.notallowed};
        for (int i = 0; i < icons.length; i++)
            assertEquals(icons[i], shadowOf(((ImageView) row(i).findViewById(R.id.status)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theHelpShowsUntilDontShowAgainIsTicked() throws Exception {
        open();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // Ticking the box before OK is what keeps the dialog from showing on the next open.
        help.findViewById(R.id.dontshowAgain).performClick();
        help.findViewById(R.id.okButton).performClick();
        assertFalse(help.isShowing());
        open();
        // No newer dialog appeared, so the latest one is still the earlier help dialog.
        assertSame(help, ShadowDialog.getLatestDialog());
    }

    @Test
    public void searchLeavesTheNamesThatStartWithItInAnyCase() throws Exception {
        // Without logIn the list request has no session and the list stays empty, so typing finds
        // nothing.
        activity = Robolectric.buildActivity(AttendanceListActivity.class).setup().get(); // no session: no list
        ((EditText) activity.findViewById(R.id.searchBox)).setText("a");
        assertEquals("", names());
        open();
        EditText search = activity.findViewById(R.id.searchBox);
        // Mixed case still matches the start of a name.
        search.setText("pRI");
        assertEquals("Priya Sharma;", names());
        // Clearing the box brings back every row in the first order.
        search.setText("");
        assertEquals("Anil Kumar;Priya Sharma;Rahul Verma;", names());
    }

    @Test
    public void aRowOpensTheAdmitCardUnlessTheCandidateIsNotAllowed() throws Exception {
        open();
        // Row 2 is the candidate who is not allowed, so its click starts nothing.
        row(2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(0).performClick();
        assertEquals("5001", shadowOf(activity).getNextStartedActivity().getStringExtra("certificationId"));
    }

    @Test
    public void backAsksToBePressedAgainBeforeLeaving() throws Exception {
        open();
        // The first back press only warns and leaves the activity running; the second closes it.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
