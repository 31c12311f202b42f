/*
 * Drives the attendance and timetable screens end to end under Robolectric. Each test signs in as
 * a given user, opens a screen from Home or the drawer, clicks widgets inside list rows, and then
 * checks toasts, visibility and checked state. The main pattern is save-then-reopen: the
 * datestatus view is GONE for a fresh entry and VISIBLE once the same date already has stored
 * data, so it marks update mode. Stopping the server field provokes failures, and holdRequests
 * with leaveThenAnswer covers leaving a screen while its requests are still pending.
 */
package com.landario.mycampuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.landario.mycampuz.mainfragment.AttendancePeriodFragment;
import com.landario.mycampuz.mainfragment.AttendancePeriodTimeFragment;
import com.landario.mycampuz.mainfragment.AttendanceSessionFragment;
import com.landario.mycampuz.mainfragment.HomeFragment;
import com.landario.mycampuz.mainfragment.TimeTableFrgment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppTestSupport {

    /** Opens attendance from Home's tile, or from the drawer on another screen. */
    private static View attendance(NavigationActivity nav, Class<? extends Fragment> type) {
        // The link1 tile exists only in Home's view, so any other screen currently in
        // frame_container has to go through the drawer's Attendance entry instead.
        Fragment current = nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (current instanceof HomeFragment) {
            current.getView().findViewById(R.id.link1).performClick();
        } else {
            drawer(nav, R.id.Attendance);
        }
        return shown(nav, type).getView();
    }

    /**
     * The row widget is cast to Checkable, so the same check works for the morning and afternoon
     * switches as well as the single period switch.
     */
    private static boolean checked(ListView list, int position, int id) {
        return ((Checkable) row(list, position).findViewById(id)).isChecked();
    }

    @Test
    public void sessionAttendanceIsSavedAndReopensAsAnUpdate() {
        NavigationActivity nav = signIn("anita", "anita@123");
        View screen = attendance(nav, AttendanceSessionFragment.class);
        ListView list = rows(screen, 3);
        // GONE here means the screen opened for a date with no saved attendance, so submitting
        // creates a new record rather than updating one.
        assertEquals(View.GONE, screen.findViewById(R.id.datestatus).getVisibility());
        // Only the afternoon switch of the third row is flipped. The reopened screen then shows
        // that row's morning switch still checked and its afternoon switch unchecked, while the
        // second row's afternoon switch stays checked.
        row(list, 2).findViewById(R.id.my1Switchaft).performClick();
        screen.findViewById(R.id.submit).performClick();
        waitForToast("Request completed !");

        View again = attendance(nav, AttendanceSessionFragment.class);
        ListView saved = rows(again, 3);
        // The reopened screen fetches its saved state asynchronously, so the test waits for
        // datestatus to turn VISIBLE before reading any switch.
        waitFor("update mode", () -> again.findViewById(R.id.datestatus).getVisibility() == View.VISIBLE);
        assertTrue(checked(saved, 2, R.id.mySwitchmor));
        assertFalse(checked(saved, 2, R.id.my1Switchaft));
        assertTrue(checked(saved, 1, R.id.my1Switchaft));
    }

    @Test
    public void theAdministratorSavesAttendanceForAPickedDate() {
        NavigationActivity nav = signIn("principal", "admin@123");
        View screen = attendance(nav, AttendanceSessionFragment.class);
        AttendanceSessionFragment fragment = shown(nav, AttendanceSessionFragment.class);
        rows(screen, 3);
        screen.findViewById(R.id.changedate1).performClick();
        // Idling the main looper lets the date picker's fragment transaction commit, so it can be
        // found by its tag on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) fragment.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // onDateSet is called directly, which skips the picker's own UI. The month argument is
        // zero-based, so year 2025, month 10, day 3 shows as "3-Nov-2025".
        fragment.onDateSet(picker, 2025, 10, 3);
        assertEquals("3-Nov-2025", text(screen, R.id.date1));
        ListView list = rows(screen, 3);
        row(list, 0).findViewById(R.id.mySwitchmor).performClick();
        screen.findViewById(R.id.submit).performClick();
        waitForToast("Request completed !");

        View today = attendance(nav, AttendanceSessionFragment.class);
        rows(today, 3);
        // Reopening defaults to today, which has nothing saved, so the screen starts out of update
        // mode even though the picked date was saved.
        assertEquals(View.GONE, today.findViewById(R.id.datestatus).getVisibility());
        // Handing the new fragment instance the same picked date makes it load that day's record,
        // which switches it into update mode.
        shown(nav, AttendanceSessionFragment.class).onDateSet(picker, 2025, 10, 3);
        waitFor("the saved date in update mode", () -> today.findViewById(R.id.datestatus).getVisibility() == View.VISIBLE);
        // The first row's morning switch was flipped before saving, so its stored value reads back
        // unchecked.
        assertFalse(checked(rows(today, 3), 0, R.id.mySwitchmor));
    }

    @Test
    public void aStaffMemberWithoutClassesIsToldSo() {
        NavigationActivity nav = signIn("sunita", "sunita@123");
        attendance(nav, AttendanceSessionFragment.class);
        // This user has no classes assigned, so opening attendance yields only this toast and no
        // rows are checked.
        waitForToast("Class not Available !");
    }

    @Test
    public void aFailedSaveSaysSo() {
        NavigationActivity nav = signIn("anita", "anita@123");
        View screen = attendance(nav, AttendanceSessionFragment.class);
        rows(screen, 3);
        // The server is stopped after the rows have loaded, so only the submit request fails and
        // produces the send error.
        server.stop();
        screen.findViewById(R.id.submit).performClick();
        waitForToast("Unable to send data !");
    }

    @Test
    public void periodTimeAttendanceIsSavedForThePeriodAndReopensAsAnUpdate() {
        // With 0 as the extra signIn argument, attendance opens the period-time fragment; with 2,
        // it opens the period fragment instead.
        NavigationActivity nav = signIn("anita", "anita@123", 0);
        View screen = attendance(nav, AttendancePeriodTimeFragment.class);
        ListView list = rows(screen, 3);
        // The period bounds are prefilled from the current period, here a 45-minute slot from
        // 09:00 to 09:45.
        assertEquals("09:00", text(screen, R.id.frtime));
        assertEquals("09:45", text(screen, R.id.totime));
        screen.findViewById(R.id.todate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the date picker, the time picker is looked up on the activity's support fragment
        // manager. It is dismissed once its title is checked so that it does not cover the list.
        Fragment picker = nav.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        assertEquals("Pick Totime", ((TimePickerDialog) picker).getTitle());
        ((TimePickerDialog) picker).dismiss();

        // Flipping the second row's switch stores it unchecked, while the untouched first row
        // reads back checked after reopening.
        row(list, 1).findViewById(R.id.mySwitch).performClick();
        screen.findViewById(R.id.submit).performClick();
        waitForToast("Request completed !");

        View again = attendance(nav, AttendancePeriodTimeFragment.class);
        ListView saved = rows(again, 3);
        waitFor("update mode", () -> again.findViewById(R.id.datestatus).getVisibility() == View.VISIBLE);
        assertFalse(checked(saved, 1, R.id.mySwitch));
        assertTrue(checked(saved, 0, R.id.mySwitch));
    }

    @Test
    public void periodTimeAttendanceIsSavedForAPickedDate() {
        NavigationActivity nav = signIn("anita", "anita@123", 0);
        View screen = attendance(nav, AttendancePeriodTimeFragment.class);
        AttendancePeriodTimeFragment fragment = shown(nav, AttendancePeriodTimeFragment.class);
        rows(screen, 3);
        screen.findViewById(R.id.changedate1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) fragment.getFragmentManager().findFragmentByTag("Datepickerdialog");
        fragment.onDateSet(picker, 2025, 10, 3);
        // Picking a date makes the period-time screen reload its rows, so the test settles before
        // clicking a row. Otherwise the click could land on a list that is about to be replaced.
        settle();
        row(rows(screen, 3), 1).findViewById(R.id.mySwitch).performClick();
        screen.findViewById(R.id.submit).performClick();
        waitForToast("Request completed !");

        View today = attendance(nav, AttendancePeriodTimeFragment.class);
        rows(today, 3);
        settle();
        assertEquals(View.GONE, today.findViewById(R.id.datestatus).getVisibility());
        // As in the session test, reopening starts on today; only handing over the saved date
        // brings back update mode.
        shown(nav, AttendancePeriodTimeFragment.class).onDateSet(picker, 2025, 10, 3);
        waitFor("the saved date in update mode", () -> today.findViewById(R.id.datestatus).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingPeriodAttendanceBeforeItAnswersKeepsTheAppRunning() {
        NavigationActivity nav = signIn("anita", "anita@123", 2);
        // Requests are held before the period screen opens, so leaveThenAnswer can navigate away
        // first and only afterwards let the answers arrive.
        holdRequests();
        attendance(nav, AttendancePeriodFragment.class);
        leaveThenAnswer(nav);
    }

    @Test
    public void periodAttendanceIsSavedAndTheAbsenteesGetAnSms() {
        NavigationActivity nav = signIn("anita", "anita@123", 2);
        View screen = attendance(nav, AttendancePeriodFragment.class);
        ListView list = rows(screen, 3);
        // The SMS button stays unclickable until a save succeeds, so no message can go out for
        // attendance that has not been stored.
        assertFalse(screen.findViewById(R.id.btnsms).isClickable());
        row(list, 0).findViewById(R.id.mySwitch).performClick();
        screen.findViewById(R.id.submit).performClick();
        waitForToast("Request completed !");
        waitFor("the SMS button", () -> screen.findViewById(R.id.btnsms).isClickable());

        // Tapping SMS asks for confirmation; the latest dialog's positive button sends the
        // message.
        screen.findViewById(R.id.btnsms).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the first row was marked absent, so the toast names exactly one absentee along with
        // the phone number.
        waitForToast("SMS sent for 1 absentee(s): Arjun Menon (9845012501)");
    }

    @Test
    public void timetableShowsTheWeekMineAndForTheAdministratorEveryones() {
        NavigationActivity nav = signIn("anita", "anita@123");
        drawer(nav, R.id.Timetable);
        View screen = shown(nav, TimeTableFrgment.class).getView();
        ListView list = screen.findViewById(R.id.rating_list);
        // The timetable first shows today's periods, and the count depends on the weekday, so only
        // a non-empty list is awaited.
        waitFor("today's periods", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        ((RadioButton) screen.findViewById(R.id.alldate)).setChecked(true);
        // Choosing the alldate radio replaces today's periods with this user's whole week, eight
        // rows in total.
        waitFor("the week", () -> list.getAdapter().getCount() == 8);
        assertEquals("VI A", text(row(list, 0), R.id.t2));

        NavigationActivity admin = signIn("principal", "admin@123");
        drawer(admin, R.id.Timetable);
        View all = shown(admin, TimeTableFrgment.class).getView();
        ListView everyone = all.findViewById(R.id.rating_list);
        ((RadioButton) all.findViewById(R.id.alldate)).setChecked(true);
        ((RadioButton) all.findViewById(R.id.rball)).setChecked(true);
        // For the administrator, alldate combined with rball lists the week for all staff, which
        // raises the count from 8 to 15.
        waitFor("every staff member's week", () -> everyone.getAdapter() != null && everyone.getAdapter().getCount() == 15);
    }
}
