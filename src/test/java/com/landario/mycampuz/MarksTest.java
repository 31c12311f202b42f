/*
 * Drives the marks-entry, portion and schedule screens under Robolectric against the test server,
 * signing in as the teacher or the administrator account and checking what the screens save and
 * show. Most tests reach a screen through the drawer or a home-screen link, pick spinner
 * positions, wait for list rows or toasts, and then read the result back from the views. The
 * lifecycle tests call holdRequests before an action and leaveThenAnswer or runRequests after it,
 * checking that answers arriving once the screen is left do not stop the app. Spinner positions
 * are indices into lists the server supplies, so changing the server's data changes which item
 * each test picks.
 */
package com.landario.mycampuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.landario.mycampuz.mainfragment.HomeFragment;
import com.landario.mycampuz.mainfragment.MarksEntryFragment;
import com.landario.mycampuz.mainfragment.PortionAsesment;
import com.landario.mycampuz.subfragment.MarksEntrySubFragment;
import com.landario.mycampuz.subpart.SchAssesmentSubFragment;
import com.landario.mycampuz.TabsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MarksTest extends AppTestSupport {

    /** Marks entry (from the drawer) for Term 1 (or another assessment), Written, VI A, English. */
    private static View marksSheet(NavigationActivity nav, int assessment) {
        // Position 0 of the class spinner counts as nothing chosen (see
        // anUnselectedClassIsRefused), so class, section and subject are each moved to position 1
        // while the assessment comes from the argument.
        drawer(nav, R.id.MarksEntry);
        View screen = shown(nav, MarksEntryFragment.class).getView();
        choose(screen, R.id.spinnerCustom2, assessment);
        choose(screen, R.id.spinnerCustom12, 1);
        choose(screen, R.id.spinnerCustom32, 1);
        choose(screen, R.id.spinnerCustom3, 1);
        screen.findViewById(R.id.button).performClick();
        View sheet = shown(nav, MarksEntrySubFragment.class).getView();
        // Returns only once the list holds three rows, so callers can index rows 0 to 2 without
        // waiting again.
        rows(sheet, 3);
        return sheet;
    }

    @Test
    public void marksAreSavedAndShownAgainAndAMarkOverTheMaximumIsRefused() {
        NavigationActivity nav = signIn("anita", "anita@123");
        View sheet = marksSheet(nav, 0);
        // The 80 maximum shown here is the limit the entries below are checked against: 75 is
        // kept, while 95 is over it and refused.
        assertEquals(" : 80", text(sheet, R.id.maxs));
        ListView list = sheet.findViewById(R.id.rating_list);
        ((EditText) row(list, 0).findViewById(R.id.marks)).setText("75");
        // Because 95 exceeds 80, the screen is expected to toast and put 0 back in the field
        // rather than keep the typed value.
        EditText tooHigh = row(list, 1).findViewById(R.id.marks);
        tooHigh.setText("95");
        waitForToast("marks is exceeding max score !");
        assertEquals("0", tooHigh.getText().toString());
        // The third row's switch is clicked once; the reloaded sheet must show it unchecked, which
        // proves the toggle was saved.
        row(list, 2).findViewById(R.id.mySwitch).performClick();
        sheet.findViewById(R.id.submit).performClick();
        waitForToast("Request completed !");

        // Reopening the same sheet loads it again, and saved marks come back as hints rather than
        // text: row 0 shows 75 and row 1 shows the 0 it was reset to.
        ListView saved = marksSheet(nav, 0).findViewById(R.id.rating_list);
        assertEquals("75", ((EditText) row(saved, 0).findViewById(R.id.marks)).getHint().toString());
        assertEquals("0", ((EditText) row(saved, 1).findViewById(R.id.marks)).getHint().toString());
        assertFalse(((android.widget.Checkable) row(saved, 2).findViewById(R.id.mySwitch)).isChecked());
    }

    @Test
    public void leavingTheMarksBeforeTheSaveAnswersKeepsTheAppRunning() {
        NavigationActivity nav = signIn("anita", "anita@123");
        View sheet = marksSheet(nav, 0);
        // From here the submit's request stays unanswered until leaveThenAnswer lets it through
        // after the activity has left the sheet.
        holdRequests();
        sheet.findViewById(R.id.submit).performClick();
        leaveThenAnswer(nav);
    }

    @Test
    public void anotherCourseListsItsOwnClasses() {
        NavigationActivity nav = signIn("principal", "admin@123");
        drawer(nav, R.id.MarksEntry);
        View screen = shown(nav, MarksEntryFragment.class).getView();
        Spinner classes = screen.findViewById(R.id.spinnerCustom12);
        // The administrator's default course fills the class spinner with three entries; choosing
        // course position 1 reloads it with two, the second being XI.
        waitFor("the CBSE classes", () -> classes.getAdapter() != null && classes.getAdapter().getCount() == 3);
        choose(screen, R.id.spinnerCustom6, 1);
        waitFor("the State Board classes", () -> classes.getAdapter().getCount() == 2);
        assertEquals("XI", classes.getAdapter().getItem(1));
    }

    @Test
    public void anUnselectedClassIsRefused() {
        NavigationActivity nav = signIn("anita", "anita@123");
        shown(nav, HomeFragment.class).getView().findViewById(R.id.link4).performClick();
        View screen = shown(nav, MarksEntryFragment.class).getView();
        Spinner classes = screen.findViewById(R.id.spinnerCustom12);
        // Waiting for both classes to load means the refusal that follows comes from nothing being
        // chosen, not from an empty spinner.
        waitFor("the classes", () -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
        screen.findViewById(R.id.button).performClick();
        waitForToast("All the field need to be selected !");
    }

    @Test
    public void aFrozenAssessmentLocksTheMarks() {
        NavigationActivity nav = signIn("anita", "anita@123");
        // Assessment position 1 is frozen on the server, so the first row's mark field and switch
        // must both be disabled.
        ListView list = marksSheet(nav, 1).findViewById(R.id.rating_list);
        assertFalse(row(list, 0).findViewById(R.id.marks).isEnabled());
        assertFalse(row(list, 0).findViewById(R.id.mySwitch).isEnabled());
    }

    @Test
    public void aPortionIsEditedAndTheListShowsIt() {
        NavigationActivity nav = signIn("anita", "anita@123");
        shown(nav, HomeFragment.class).getView().findViewById(R.id.link7).performClick();
        View screen = shown(nav, PortionAsesment.class).getView();
        ListView list = rows(screen, 1);
        assertEquals("Nouns, verbs and tenses", text(row(list, 0), R.id.portion));
        row(list, 0).findViewById(R.id.editportion).performClick();
        // Runs the main looper so the edit dialog, added under the tag Standard, exists before it
        // is looked up.
        shadowIdle();
        View dialog = ((DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("Standard")).getView();
        ((EditText) dialog.findViewById(R.id.portion)).setText("Nouns, verbs, tenses and adjectives");
        dialog.findViewById(R.id.submit).performClick();
        // The row must change without reopening the screen, so saving in the dialog has to refresh
        // the list in place.
        waitFor("the new portion", () -> text(row(list, 0), R.id.portion).equals("Nouns, verbs, tenses and adjectives"));
    }

    @Test
    public void aPortionThatCannotBeSavedKeepsItsDialog() {
        NavigationActivity nav = signIn("anita", "anita@123");
        drawer(nav, R.id.Portion);
        ListView list = rows(shown(nav, PortionAsesment.class).getView(), 1);
        row(list, 0).findViewById(R.id.editportion).performClick();
        shadowIdle();
        DialogFragment dialog = (DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("Standard");
        // With the server stopped the save fails; the failure must be toasted and the dialog must
        // stay added.
        server.stop();
        dialog.getView().findViewById(R.id.submit).performClick();
        waitForToast("Unable to send data !");
        assertTrue(dialog.isAdded());
    }

    @Test
    public void portionsPulledOrLeftBeforeTheyLoadKeepTheAppRunning() {
        NavigationActivity nav = signIn("anita", "anita@123");
        holdRequests();
        drawer(nav, R.id.Portion);
        // Running the queued tasks once and idling still leaves a task queued, so the portion load
        // is still pending when leaveThenAnswer is called.
        requests.runAll();
        shadowIdle();
        assertTrue(requests.hasQueuedTasks());
        leaveThenAnswer(nav);

        // The second pass opens the screen with requests held again; its pull-to-refresh must not
        // be spinning while the load is pending, and runRequests then releases the answer.
        holdRequests();
        drawer(nav, R.id.Portion);
        assertFalse(pull(shown(nav, PortionAsesment.class).getView()).isRefreshing());
        runRequests();
    }

    @Test
    public void scheduleShowsTheCalendarAndTheAssessmentScheduleWithItsPortions() {
        // The schedule screens are pointed at the test server through schhost, set as base and
        // port before signing in.
        prefs().edit().putString("schhost", SchoolServer.BASE + ":" + SchoolServer.PORT).commit();
        NavigationActivity nav = signIn("anita", "anita@123");
        drawer(nav, R.id.Schedule);
        View tabs = shown(nav, TabsFragment.class).getView();
        // Looked up on the activity, so it finds the first rating_list in the view hierarchy,
        // which is the calendar tab's list of three entries.
        ListView calendar = nav.findViewById(R.id.rating_list);
        waitFor("the calendar", () -> calendar.getAdapter() != null && calendar.getAdapter().getCount() == 3);
        assertEquals("Diwali holidays", text(row(calendar, 1), R.id.type));

        ((TabLayout) tabs.findViewById(R.id.tabs_layout)).getTabAt(1).select();
        shadowIdle();
        ListView assessments = rows(added(nav, com.landario.mycampuz.subpart.SchAssesmentFragment.class).getView(), 3);
        // Opening the first assessment lists its three subjects, with Science second.
        row(assessments, 0).findViewById(R.id.Lin).performClick();
        ListView rows = rows(added(nav, SchAssesmentSubFragment.class).getView(), 3);
        assertEquals("Science", text(row(rows, 1), R.id.type));

        // The portion dialog opens prefilled with the stored text; after an edit and submit, the
        // dialog must go away, and opening it again must show the new text.
        row(rows, 1).findViewById(R.id.portion).performClick();
        shadowIdle();
        DialogFragment portion = (DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("Standard");
        EditText text = portion.getView().findViewById(R.id.portion);
        assertEquals("Plants and their parts", text.getText().toString());
        text.setText("Plants, roots and leaves");
        portion.getView().findViewById(R.id.submit).performClick();
        waitFor("the dialog to close", () -> nav.getSupportFragmentManager().findFragmentByTag("Standard") == null);
        settle();
        row(rows, 1).findViewById(R.id.portion).performClick();
        shadowIdle();
        assertEquals("Plants, roots and leaves", ((EditText) ((DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("Standard"))
                .getView().findViewById(R.id.portion)).getText().toString());
    }
}
