/*
 * Exercises staff and administrator leave flows: listing one's own leaves with status letters and
 * coloured markers, applying for leave and seeing the Home badge count it, approving or declining
 * as the administrator, and browsing student leave history through a dialog. Some tests add a
 * pending leave by a direct HTTP GET against the test server's URL before or after opening a
 * screen, so that the later reload shows one more row. Recycled-view checks pass an existing row
 * view back to the adapter's getView to confirm it resets the status drawable for the new
 * position.
 */
package com.landario.mycampuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.landario.mycampuz.adminpage.LeaveFragmentAHistory;
import com.landario.mycampuz.adminpage.LeaveFragmentALeave;
import com.landario.mycampuz.authorizetab.AuthorizeHistory;
import com.landario.mycampuz.authorizetab.AuthorizeHistoryDilog;
import com.landario.mycampuz.mainfragment.HomeFragment;
import com.landario.mycampuz.mainfragment.LeaveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest extends AppTestSupport {

    @Test
    public void myLeavesShowTheirStatusAndPullingReloads() throws Exception {
        NavigationActivity nav = signIn("anita", "anita@123");
        shown(nav, HomeFragment.class).getView().findViewById(R.id.link6).performClick();
        View screen = shown(nav, LeaveFragment.class).getView();
        ListView list = rows(screen, 2);
        // Status letters map to leave states: A for the approved first row and D for the declined
        // second row.
        assertEquals("A", text(row(list, 0), R.id.counthol));
        assertEquals("D", text(row(list, 1), R.id.counthol));
        // The declined row's view is recycled for the approved position, so the adapter must
        // replace the background with green_cir instead of keeping the declined row's drawable.
        assertEquals(R.drawable.green_cir, circle(list.getAdapter().getView(0, row(list, 1), list)));

        // This GET stores a new pending leave for staff 101 outside the app. The list cannot know
        // about it until pull triggers a reload, after which a third row shows P.
        try (InputStream in = new URL(SERURL + "StaffLeaveRequest/101/05-Jan-2026/06-Jan-2026/Wedding/GVS01-2025%2026").openStream()) {
            in.readAllBytes();
        }
        pull(screen);
        assertEquals("P", text(row(rows(screen, 3), 2), R.id.counthol));
    }

    /** The drawable resource behind a row's status letter. */
    private static int circle(View row) {
        // Robolectric records which resource a drawable was inflated from, which lets the test
        // compare backgrounds by resource id.
        return shadowOf(row.findViewById(R.id.counthol).getBackground()).getCreatedFromResId();
    }

    @Test
    public void anAppliedLeaveIsListedAndCountedOnHome() {
        NavigationActivity nav = signIn("anita", "anita@123");
        drawer(nav, R.id.Leave);
        View screen = shown(nav, LeaveFragment.class).getView();
        rows(screen, 2);
        screen.findViewById(R.id.applyleave).performClick();
        settle();
        // The apply dialog is found under the "LeaveDilog" tag once settle has committed it.
        View dialog = ((DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("LeaveDilog")).getView();
        ((EditText) dialog.findViewById(R.id.details)).setText("Medical check up");
        dialog.findViewById(R.id.submit).performClick();
        waitForToast("Request Sent");
        // After "Request Sent" the list reloads and the new leave appears as the third row, with
        // the entered details as its occasion.
        assertEquals("Medical check up", text(row(rows(screen, 3), 2), R.id.occation));

        // A freshly launched activity rebuilds Home, whose badge must count the three leaves as
        // "03", zero-padded to two digits.
        NavigationActivity home = launch(NavigationActivity.class, new Intent());
        View badge = shown(home, HomeFragment.class).getView().findViewById(R.id.badgedata);
        waitFor("the badge", () -> "03".equals(((android.widget.TextView) badge).getText().toString()));
    }

    @Test
    public void theAdministratorMustPickTheStaffMemberToApplyFor() {
        NavigationActivity nav = signIn("principal", "admin@123");
        drawer(nav, R.id.Leave);
        View screen = added(nav, LeaveFragment.class).getView();
        screen.findViewById(R.id.applyleave).performClick();
        settle();
        View dialog = ((DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("LeaveDilog")).getView();
        ((EditText) dialog.findViewById(R.id.details)).setText("Conference");
        dialog.findViewById(R.id.submit).performClick();
        // Without a staff member picked in the spinner, the administrator's submit is refused with
        // this toast.
        waitForToast("Unable to Sent Request");

        // Picking the staff entry at spinner position 3 is enough for the same dialog to send the
        // request.
        choose(dialog, R.id.spinnerCustom1, 3);
        dialog.findViewById(R.id.submit).performClick();
        waitForToast("Request Sent");
    }

    @Test
    public void theAdministratorApprovesCheckedLeaves() {
        NavigationActivity nav = signIn("principal", "admin@123");
        drawer(nav, R.id.Leave);
        ((TabLayout) nav.findViewById(R.id.tabs_layout)).getTabAt(1).select();
        View screen = added(nav, LeaveFragmentALeave.class).getView();
        ListView list = rows(screen, 1);
        assertEquals("Ravi Kumar", text(row(list, 0), R.id.appydate));
        View first = row(list, 0);
        first.findViewById(R.id.checkBoxCustomized1).performClick();
        // Rebinding row 0 into its own view checks that the adapter keeps the checked state
        // instead of resetting it on each redraw.
        View redrawn = list.getAdapter().getView(0, first, list);
        assertTrue(((CheckBox) redrawn.findViewById(R.id.checkBoxCustomized1)).isChecked());
        // Unchecking again leaves nothing selected, so approve must refuse with "Staff is not
        // selected !".
        redrawn.findViewById(R.id.checkBoxCustomized1).performClick();
        screen.findViewById(R.id.approve).performClick();
        waitForToast("Staff is not selected !");

        row(list, 0).findViewById(R.id.checkBoxCustomized1).performClick();
        screen.findViewById(R.id.approve).performClick();
        waitForToast("Request completed !");
        // The approved leave is no longer pending, so the list reloads empty.
        rows(screen, 0);
    }

    @Test
    public void leavingTheApprovalsBeforeTheyAnswerKeepsTheAppRunning() {
        NavigationActivity nav = signIn("principal", "admin@123");
        drawer(nav, R.id.Leave);
        ((TabLayout) nav.findViewById(R.id.tabs_layout)).getTabAt(1).select();
        View screen = added(nav, LeaveFragmentALeave.class).getView();
        row(rows(screen, 1), 0).findViewById(R.id.checkBoxCustomized1).performClick();
        // Requests are held only after the row is checked, so the approve call is the one still
        // pending when leaveThenAnswer navigates away.
        holdRequests();
        screen.findViewById(R.id.approve).performClick();
        leaveThenAnswer(nav);
    }

    @Test
    public void selectAllDeclinesEveryPendingLeave() throws Exception {
        // Adding a second pending leave first gives the approvals tab two rows for the select-all
        // checkbox to cover.
        try (InputStream in = new URL(SERURL + "StaffLeaveRequest/101/05-Jan-2026/06-Jan-2026/Wedding/GVS01-2025%2026").openStream()) {
            in.readAllBytes();
        }
        NavigationActivity nav = signIn("principal", "admin@123");
        drawer(nav, R.id.Leave);
        ((TabLayout) nav.findViewById(R.id.tabs_layout)).getTabAt(1).select();
        View screen = added(nav, LeaveFragmentALeave.class).getView();
        rows(screen, 2);
        // The select-all checkbox marks every row, so one decline clears both pending leaves. It
        // must then reset to unchecked once the list is empty.
        screen.findViewById(R.id.checkBox).performClick();
        settle();
        screen.findViewById(R.id.decline).performClick();
        waitForToast("Request completed !");
        rows(screen, 0);
        assertFalse(((android.widget.CheckBox) screen.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void theAdministratorDeclinesFromAStaffMembersHistory() {
        NavigationActivity nav = signIn("principal", "admin@123");
        drawer(nav, R.id.Leave);
        ((TabLayout) nav.findViewById(R.id.tabs_layout)).getTabAt(2).select();
        View screen = added(nav, LeaveFragmentAHistory.class).getView();
        // Staff entry 3 has one pending leave. Declining it turns its letter to D, and its button
        // then offers "Pending" to reverse the change.
        choose(screen, R.id.spinnerCustom1, 3);
        ListView list = rows(screen, 1);
        assertEquals("P", text(row(list, 0), R.id.counthol));
        row(list, 0).findViewById(R.id.decline).performClick();
        waitForToast("Request completed !");
        waitFor("the declined leave", () -> text(row(list, 0), R.id.counthol).equals("D"));
        assertEquals("Pending", text(row(list, 0), R.id.button1));

        choose(screen, R.id.spinnerCustom1, 2);
        rows(screen, 2);
        // The two rows for staff entry 2 are not relied on to come back in a fixed order, so the
        // index of the approved row is picked by its letter. If row 0 shows A the index is 0,
        // otherwise 1.
        int approved = text(row(list, 0), R.id.counthol).equals("A") ? 0 : 1;
        // An approved row's button offers "Decline", and pressing it turns that same row's letter
        // to D.
        assertEquals("Decline", text(row(list, approved), R.id.button1));
        row(list, approved).findViewById(R.id.decline).performClick();
        waitFor("the declined approval", () -> text(row(list, approved), R.id.counthol).equals("D"));
    }

    @Test
    public void studentLeaveHistoryListsStudentsAndTheirRequests() {
        NavigationActivity nav = signIn("anita", "anita@123");
        shown(nav, HomeFragment.class).getView().findViewById(R.id.link9).performClick();
        View screen = shown(nav, AuthorizeHistory.class).getView();
        // Both the class spinner and the student spinner must be set before the history list loads
        // its two students.
        choose(screen, R.id.spinnerAuthorizeClass, 1);
        choose(screen, R.id.spinnerCustom1, 1);
        ListView list = rows(screen, 2);
        assertEquals("Arjun Menon", text(row(list, 0), R.id.occation));
        // lcont is the student's request count, and it matches the two rows the dialog then lists.
        assertEquals("2", text(row(list, 0), R.id.lcont));
        // Tapping the row's Lin view opens the history dialog as a fragment, which added then
        // finds in the manager.
        row(list, 0).findViewById(R.id.Lin).performClick();
        AuthorizeHistoryDilog dialog = added(nav, AuthorizeHistoryDilog.class);
        ListView requests = rows(dialog.getView(), 2);
        assertEquals("P", text(row(requests, 1), R.id.counthol));
        // As on the staff list, the pending row's recycled view must be reset to green_cir when it
        // is rebound for the approved first request.
        assertEquals(R.drawable.green_cir, circle(requests.getAdapter().getView(0, row(requests, 1), requests)));
    }

    @Test
    public void aFailedReloadStopsTheProgressBarDropsTheOldRowsAndSaysSo() {
        NavigationActivity nav = signIn("anita", "anita@123");
        drawer(nav, R.id.Authorize);
        View screen = shown(nav, AuthorizeHistory.class).getView();
        choose(screen, R.id.spinnerAuthorizeClass, 1);
        choose(screen, R.id.spinnerCustom1, 1);
        rows(screen, 2);
        server.stop();
        pull(screen);
        // When the reload fails, the header progress bar must be GONE, the previous two rows
        // cleared and the server-down message shown in their place.
        waitFor("the progress bar to stop", () -> screen.findViewById(R.id.pbHeaderProgress).getVisibility() == View.GONE);
        rows(screen, 0);
        assertTrue(shows(screen, "Server Down  try again later !"));
    }
}
