/*
 * Exercises the planner and assignment screens for the teacher and administrator accounts: picking
 * a month, adding and completing planner entries, adding assignments, ticking submissions and
 * checking what the lists show afterwards. Most tests first move the screen to November 2025 with
 * pickNovember2025, because the rows they expect fall in that month, and then read rows by
 * position. The administrator screens put a staff or class spinner in front of the same lists, and
 * fillPlanner walks a form's spinners in layout order. The lifecycle tests hold requests, leave a
 * screen or tick boxes before the answers arrive, and then release the answers to check that the
 * app keeps running.
 */
package com.landario.mycampuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.landario.mycampuz.adminpage.AssignmentsFragmentA;
import com.landario.mycampuz.adminpage.PlannerFragmentA;
import com.landario.mycampuz.mainfragment.AssignmentsFragment;
import com.landario.mycampuz.mainfragment.HomeFragment;
import com.landario.mycampuz.mainfragment.PlannerFragment;
import com.landario.mycampuz.subfragment.AddAssignmentsFragment;
import com.landario.mycampuz.subfragment.AddPlannerFragment;
import com.landario.mycampuz.subfragment.SubmitAssignmentsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlannerAndAssignmentsTest extends AppTestSupport {

    /** Picks November 2025 in the month picker, which first shows the month on screen. */
    private static void pickNovember2025(NavigationActivity nav, View screen, String shownMonth) {
        // The picker must first show shownMonth, the screen's current month; row 10 of the month
        // list is November because the list counts from January at 0.
        screen.findViewById(R.id.todaysdate).performClick();
        settle();
        View picker = ((DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("SelectMonthYearDilog")).getView();
        assertEquals("Month : " + shownMonth, text(picker, R.id.month));
        ListView list = picker.findViewById(R.id.rating_list);
        row(list, 10).findViewById(R.id.Lin).performClick();
        // Tapping the year label turns the same list into a year list, so row indices now stand
        // for years and the loop finds 2025 by its text rather than by a fixed position.
        picker.findViewById(R.id.year).performClick();
        settle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), R.id.yeartext).equals("2025")) {
                row(list, i).findViewById(R.id.Lin).performClick();
            }
        }
        // Done applies both choices and closes the picker; settle lets the screen reload for the
        // new month before callers read rows.
        picker.findViewById(R.id.done).performClick();
        settle();
    }

    /**
     * Formats with Locale.US so the three-letter name matches the picker's label even after a test
     * changes the default locale; the French test depends on the picker still showing the English
     * short name.
     */
    private static String thisMonth() {
        return new java.text.SimpleDateFormat("MMM", java.util.Locale.US).format(new java.util.Date());
    }

    @Test
    public void thePlannerShowsAPickedMonthAndThePickerOpensOnIt() {
        NavigationActivity nav = signIn("anita", "anita@123");
        shown(nav, HomeFragment.class).getView().findViewById(R.id.link3).performClick();
        View screen = shown(nav, PlannerFragment.class).getView();
        pickNovember2025(nav, screen, thisMonth());
        ListView list = rows(screen, 2);
        // Two entries fall in November 2025; reopening the picker must start on Nov 2025, not
        // today's month, so the screen keeps the month that was picked.
        assertEquals("Parts of speech", text(row(list, 0), R.id.portion));
        screen.findViewById(R.id.todaysdate).performClick();
        settle();
        View picker = ((DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("SelectMonthYearDilog")).getView();
        assertEquals("Month : Nov", text(picker, R.id.month));
        assertEquals("2025", text(picker, R.id.year));
    }

    /** Taps a planner row and returns the PlannerSubmitDilog it opens. */
    private static View entryDialog(NavigationActivity nav, ListView list, int position) {
        row(list, position).findViewById(R.id.Lin).performClick();
        // DialogFragment.show commits its transaction later on the main looper, so settle is
        // needed before the tag lookup finds the dialog.
        settle();
        return ((DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("PlannerSubmitDilog")).getView();
    }

    @Test
    public void aPendingEntryIsCompletedWithItsRemark() {
        NavigationActivity nav = signIn("anita", "anita@123");
        drawer(nav, R.id.Planner);
        View screen = shown(nav, PlannerFragment.class).getView();
        pickNovember2025(nav, screen, thisMonth());
        // Row 1 is the pending entry; giving it a remark and status position 1 must make the list
        // show it with the Remark prefix, without reopening the screen.
        View dialog = entryDialog(nav, rows(screen, 2), 1);
        ((EditText) dialog.findViewById(R.id.details)).setText("Finished with a quiz");
        ((Spinner) dialog.findViewById(R.id.my1Switchaft)).setSelection(1);
        settle();
        dialog.findViewById(R.id.submit).performClick();
        waitForToast("Request completed !");
        ListView list = screen.findViewById(R.id.rating_list);
        waitFor("the remark", () -> text(row(list, 1), R.id.remark).equals("Remark : Finished with a quiz"));
    }

    /** Fills the form top to bottom; staff is the staff member's place in the administrator's list, 0 for a teacher. */
    private static void fillPlanner(AddPlannerFragment add, int staff, String topic) {
        // Only direct children of the form's root are scanned, each in layout order. Every spinner
        // found gets position 1 except spinnerCustom41, the staff spinner, which gets staff and is
        // skipped entirely when staff is 0; for example, the administrator test passes 3, so that
        // spinner moves to 3 and the rest to 1.
        ViewGroup form = (ViewGroup) add.getView();
        for (int i = 0; i < form.getChildCount(); i++) {
            int id = form.getChildAt(i).getId();
            if (form.getChildAt(i) instanceof Spinner && (staff > 0 || id != R.id.spinnerCustom41)) {
                choose(form, id, id == R.id.spinnerCustom41 ? staff : 1);
            }
        }
        ((EditText) form.findViewById(R.id.details)).setText(topic);
        form.findViewById(R.id.submit).performClick();
        waitForToast("Request completed !");
    }

    @Test
    public void anAddedEntryAppearsInTheList() {
        NavigationActivity nav = signIn("anita", "anita@123");
        drawer(nav, R.id.Planner);
        View screen = shown(nav, PlannerFragment.class).getView();
        // Zero rows first confirms the current month is empty, so the single row afterwards is the
        // one that was just added.
        rows(screen, 0);
        screen.findViewById(R.id.addassign).performClick();
        fillPlanner(added(nav, AddPlannerFragment.class), 0, "Adjectives");
        ListView list = rows(screen, 1);
        assertEquals("Adjectives", text(row(list, 0), R.id.portion));
    }

    @Test
    public void theAdministratorAddsAnEntryForThePickedStaffMemberAndSeesTheirs() {
        NavigationActivity nav = signIn("principal", "admin@123");
        drawer(nav, R.id.Planner);
        View screen = shown(nav, PlannerFragmentA.class).getView();
        screen.findViewById(R.id.addassign).performClick();
        // The entry is made for staff position 3; it shows only once the screen's own staff
        // spinner is also set to 3, and staff position 1 shows none.
        fillPlanner(added(nav, AddPlannerFragment.class), 3, "Decimals");

        choose(screen, R.id.spinnerCustom1, 3);
        ListView list = rows(screen, 1);
        assertEquals("Decimals", text(row(list, 0), R.id.portion));
        choose(screen, R.id.spinnerCustom1, 1);
        rows(screen, 0);
    }

    @Test
    public void leavingPlannerScreensBeforeTheyAnswerKeepsTheAppRunning() {
        NavigationActivity nav = signIn("anita", "anita@123");
        drawer(nav, R.id.Planner);
        View screen = shown(nav, PlannerFragment.class).getView();
        rows(screen, 0);
        screen.findViewById(R.id.addassign).performClick();
        View form = added(nav, AddPlannerFragment.class).getView();
        ((EditText) form.findViewById(R.id.details)).setText("Adjectives");
        // Requests are held only after typing, so just the submit is delayed and answered after
        // leaveThenAnswer has left the form.
        holdRequests();
        form.findViewById(R.id.submit).performClick();
        leaveThenAnswer(nav);

        // A second sign-in, as administrator, repeats the check for the planner list's first load.
        NavigationActivity admin = signIn("principal", "admin@123");
        holdRequests();
        drawer(admin, R.id.Planner);
        leaveThenAnswer(admin);
    }

    @Test
    public void theAdministratorChangesACompletedEntrysRemarkAndItsDateStays() {
        NavigationActivity nav = signIn("principal", "admin@123");
        drawer(nav, R.id.Planner);
        View screen = shown(nav, PlannerFragmentA.class).getView();
        // Staff position 2 has a completed November entry dated 05-Nov-2025 in row 0; changing
        // only its remark must leave that date unchanged.
        choose(screen, R.id.spinnerCustom1, 2);
        pickNovember2025(nav, screen, thisMonth());
        ListView list = rows(screen, 2);
        View dialog = entryDialog(nav, list, 0);
        ((EditText) dialog.findViewById(R.id.details)).setText("Checked in December");
        dialog.findViewById(R.id.submit).performClick();
        waitForToast("Request completed !");
        waitFor("the remark", () -> text(row(list, 0), R.id.remark).equals("Remark : Checked in December"));
        assertEquals("05-Nov-2025", text(row(list, 0), R.id.textstatus));
    }

    private static View assignments(NavigationActivity nav) {
        shown(nav, HomeFragment.class).getView().findViewById(R.id.link2).performClick();
        return shown(nav, AssignmentsFragment.class).getView();
    }

    @Test
    public void anAssignmentIsAddedOnlyWithATypeAndDetailsAndAppears() {
        NavigationActivity nav = signIn("anita", "anita@123");
        View screen = assignments(nav);
        rows(screen, 0);
        screen.findViewById(R.id.addassign).performClick();
        View form = added(nav, AddAssignmentsFragment.class).getView();
        EditText details = form.findViewById(R.id.details);
        details.setText("Learn the poem");
        // Submit starts disabled with details typed but no type chosen, is enabled once type
        // position 1 is picked, and is disabled again when the details are cleared, so both fields
        // are required.
        assertFalse(form.findViewById(R.id.submit).isEnabled());
        choose(form, R.id.spinnerCustom52, 1);
        assertTrue(form.findViewById(R.id.submit).isEnabled());
        details.setText("");
        assertFalse(form.findViewById(R.id.submit).isEnabled());
        details.setText("Learn the poem");
        form.findViewById(R.id.submit).performClick();
        waitForToast("Request completed !");
        ListView list = rows(screen, 1);
        assertEquals("Learn the poem", text(row(list, 0), R.id.portion));
        // Type position 1 appears in the list as Homework.
        assertEquals("Homework", text(row(list, 0), R.id.typetxt));
    }

    @Test
    public void submissionsAreSavedThePendingCountFollowsAndTheDetailsShow() {
        NavigationActivity nav = signIn("anita", "anita@123");
        View screen = assignments(nav);
        pickNovember2025(nav, screen, thisMonth());
        ListView list = rows(screen, 1);
        // The status text turns this green only when no submission is pending, so the starting
        // colour must differ from it.
        int green = nav.getResources().getColor(R.color.material_green300);
        assertFalse(((TextView) row(list, 0).findViewById(R.id.textstatus)).getCurrentTextColor() == green);
        row(list, 0).findViewById(R.id.Lin).performClick();
        View sheet = added(nav, SubmitAssignmentsFragment.class).getView();
        ListView students = rows(sheet, 3);
        // Row 0 comes ticked from the server; clicking rows 1 and 2 toggles them, after which
        // submitting must leave none pending.
        assertTrue(((Checkable) row(students, 0).findViewById(R.id.checkBoxCustomized1)).isChecked());
        row(students, 1).findViewById(R.id.checkBoxCustomized1).performClick();
        row(students, 2).findViewById(R.id.checkBoxCustomized1).performClick();

        // The portion opens as a plain AlertDialog whose body is android.R.id.message; it is
        // dismissed before submitting.
        sheet.findViewById(R.id.portion).performClick();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Write ten sentences using adjectives",
                ((TextView) details.findViewById(android.R.id.message)).getText().toString());
        details.dismiss();

        sheet.findViewById(R.id.submit).performClick();
        waitForToast("Request completed !");
        waitFor("none pending", () -> ((TextView) row(list, 0).findViewById(R.id.textstatus)).getCurrentTextColor() == green);
    }

    @Test
    public void aDeviceInFrenchShowsTheAssignmentsWithTheirWeekdays() {
        // The default locale is set to France and restored in finally, so later tests in the same
        // JVM get the device locale back even if an assertion fails.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            NavigationActivity nav = signIn("anita", "anita@123");
            View screen = assignments(nav);
            pickNovember2025(nav, screen, thisMonth());
            ListView list = rows(screen, 1);
            // The expected weekday is formatted under the French default for 4 November 2025
            // (month index 10 in GregorianCalendar), so the row must show the French short
            // weekday, not the English one.
            String tuesday = new SimpleDateFormat("EEE").format(new GregorianCalendar(2025, 10, 4).getTime());
            assertEquals(tuesday, text(row(list, 0), R.id.currentmonth));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void assignmentScreensLeftOrTickedBeforeTheyAnswerKeepTheAppRunning() {
        NavigationActivity nav = signIn("anita", "anita@123");
        View screen = assignments(nav);
        rows(screen, 0);
        screen.findViewById(R.id.addassign).performClick();
        View form = added(nav, AddAssignmentsFragment.class).getView();
        ((EditText) form.findViewById(R.id.details)).setText("Learn the poem");
        choose(form, R.id.spinnerCustom52, 1);
        // The add is held, back leaves the form, and only then are the answers released.
        holdRequests();
        form.findViewById(R.id.submit).performClick();
        nav.onBackPressed();
        runRequests();

        // The second pass does the same for a submissions sheet once its three rows have loaded.
        View list = shown(nav, AssignmentsFragment.class).getView();
        pickNovember2025(nav, list, thisMonth());
        row(rows(list, 1), 0).findViewById(R.id.Lin).performClick();
        rows(added(nav, SubmitAssignmentsFragment.class).getView(), 3);
        holdRequests();
        added(nav, SubmitAssignmentsFragment.class).getView().findViewById(R.id.submit).performClick();
        nav.onBackPressed();
        runRequests();

        View again = shown(nav, AssignmentsFragment.class).getView();
        pickNovember2025(nav, again, thisMonth());
        ListView rows = rows(again, 1);
        // The third pass stops the server before the sheet opens and clicks its checkBox while
        // loading cannot succeed; settle runs the failures through.
        server.stop();
        row(rows, 0).findViewById(R.id.Lin).performClick();
        added(nav, SubmitAssignmentsFragment.class).getView().findViewById(R.id.checkBox).performClick();
        settle();
    }

    @Test
    public void theAdministratorSeesAClassesAssignmentsAndOpensTheSubmissions() {
        NavigationActivity nav = signIn("principal", "admin@123");
        drawer(nav, R.id.Assignment);
        View screen = shown(nav, AssignmentsFragmentA.class).getView();
        // Class position 1 has one November 2025 assignment, whose submission sheet lists three
        // rows just as the teacher's does.
        choose(screen, R.id.spinnerCustom1, 1);
        pickNovember2025(nav, screen, thisMonth());
        ListView list = rows(screen, 1);
        row(list, 0).findViewById(R.id.Lin).performClick();
        rows(added(nav, SubmitAssignmentsFragment.class).getView(), 3);
    }
}
