/*
 * Drives the account features end to end under Robolectric against the school server that
 * AppTestSupport starts. Each test signs in as "anita" and reaches a screen through the toolbar
 * popup, the drawer or the home screen. It then acts on that screen's views and runs the main
 * looper until server answers show up in views, toasts or the "loginSaved" preferences. Several
 * tests check lasting effects by starting FlashScreen again, which signs in from the saved
 * preferences.
 */
package com.landario.mycampuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.landario.mycampuz.mainfragment.HomeFragment;
import com.landario.mycampuz.mainfragment.InfoFragment;
import com.landario.mycampuz.mainfragment.MyActivityFragment;
import com.landario.mycampuz.mainfragment.ProfileFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    @Test
    public void profileShowsAndSavesEditsWithThePickedBirthDate() {
        NavigationActivity nav = signIn("anita", "anita@123");
        popup(nav, R.id.profile);
        ProfileFragment profile = shown(nav, ProfileFragment.class);
        View view = profile.getView();
        // Waits for the name because the profile fills in only after the server answers.
        waitFor("the profile", () -> text(view, R.id.namee).equals("Anita Rao"));
        assertEquals("05 MAR 1990", text(view, R.id.i2));

        view.findViewById(R.id.editprofile).performClick();
        ((EditText) view.findViewById(R.id.mobi4)).setText("9000000002");
        view.findViewById(R.id.dateProfileEdit).performClick();
        // Idling the main looper lets the picker's fragment transaction commit so that it can be
        // found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((DatePickerDialog) profile.getFragmentManager().findFragmentByTag("Datepickerdialog")).dismiss();
        // The picker was closed with no date chosen, so saving must keep the stored birth date
        // unchanged.
        view.findViewById(R.id.saveprofile).performClick();
        waitFor("the profile saved with the picker closed", () -> text(view, R.id.i4).equals("9000000002"));
        assertEquals("05 MAR 1990", text(view, R.id.i2));

        view.findViewById(R.id.editprofile).performClick();
        ((EditText) view.findViewById(R.id.mobi4)).setText("9000000001");
        ((Spinner) view.findViewById(R.id.spinnerProfileEdit)).setSelection(2);
        view.findViewById(R.id.dateProfileEdit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) profile.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Calls the fragment's date callback directly as the picker would; months are zero-based,
        // so month 0 with day 9 must show as 09 JAN 1991.
        profile.onDateSet(picker, 1991, 0, 9);
        view.findViewById(R.id.saveprofile).performClick();

        waitFor("the saved profile", () -> text(view, R.id.i4).equals("9000000001"));
        // Spinner position 2, chosen above, is saved and shown as O-ve.
        assertEquals("O-ve", text(view, R.id.i1));
        assertEquals("09 JAN 1991", text(view, R.id.i2));
    }

    @Test
    public void pickedPhotoIsScaledUploadedAndServed() throws Exception {
        NavigationActivity nav = signIn("anita", "anita@123");
        popup(nav, R.id.profile);
        ProfileFragment profile = shown(nav, ProfileFragment.class);
        // Bytes of the current photo, kept so the test can later prove that the served image
        // really changed.
        byte[] before = served("images/101.png");

        profile.getView().findViewById(R.id.changeimage).performClick();
        Intent pick = shadowOf(nav).getNextStartedActivity();
        // Runs ImagePickerActivity with the intent the profile screen started, its extras
        // included.
        ImagePickerActivity picker = launch(ImagePickerActivity.class, pick);
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File image = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A plain 400 x 300 PNG is what the picker decodes from the returned file URI.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent result = shadowOf(picker).getResultIntent();
        Bitmap scaled = result.getParcelableExtra("imageUri");
        // Cropping alone keeps either the whole 400 width or the whole 300 height, so a 200-high
        // result shows that the picker scaled to the size extras on the pick intent.
        assertEquals(178, scaled.getWidth());
        assertEquals(200, scaled.getHeight());

        // Delivers the picked bitmap to the main screen that asked for it.
        shadowOf(nav).receiveResult(pick, Activity.RESULT_OK, result);
        // A one-element array, so the lambda can store the path it last read.
        String[] photo = new String[1];
        waitFor("the new photo at the next sign-in", () -> {
            // Each pass signs in again through FlashScreen, which refreshes profileImage in the
            // preferences, until the path differs from the old one.
            nextStarted(startFlashScreen());
            return !(photo[0] = prefs().getString("profileImage", "")).equals("images/101.png");
        });
        // The new path must serve different bytes from the old photo.
        assertTrue(!Arrays.equals(before, served(photo[0])));
    }

    @Test
    public void cancelledPickReturnsNoImage() {
        // The ratio extra is never used here, because a cancelled pick returns before any
        // cropping.
        ImagePickerActivity picker = launch(ImagePickerActivity.class, new Intent().putExtra("setCustomRatioa", 7));
        // A cancel with null data must still finish the picker with RESULT_CANCELED.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    private static byte[] served(String path) {
        // Any failure to fetch becomes an AssertionError, so a missing file fails the test with
        // its cause.
        try (InputStream in = new URL(SchoolServer.BASE + ":" + SchoolServer.PORT + "/mycampuz/" + path).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View dialog(NavigationActivity nav) {
        // Dialogs opened from the popup are found by the tag "Standard".
        return ((DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("Standard")).getView();
    }

    @Test
    public void changedPasswordSignsInNextTimeAndTheOldOneIsRefused() {
        NavigationActivity nav = signIn("anita", "anita@123");
        popup(nav, R.id.changepass);
        View dialog = dialog(nav);
        // Submitting with the field still empty must show the warning toast checked below.
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Enter New Pssword !", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.reson)).setText("new@456");
        dialog.findViewById(R.id.submit).performClick();
        waitFor("the change", () -> "Password changed successfully !".equals(ShadowToast.getTextOfLatestToast()));
        // A successful change also rewrites the saved password used for the next automatic
        // sign-in.
        assertEquals("new@456", prefs().getString("password", ""));

        Intent next = nextStarted(startFlashScreen());
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // Putting the old password back into the preferences makes the next FlashScreen sign-in
        // use it, and the server must refuse it.
        prefs().edit().putString("password", "anita@123").commit();
        next = nextStarted(startFlashScreen());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Invalid credentials...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordWithASpaceASlashAndAHashSignsInAndSwitchesTheYear() {
        NavigationActivity nav = signIn("anita", "anita@123");
        popup(nav, R.id.changepass);
        View dialog = dialog(nav);
        ((EditText) dialog.findViewById(R.id.reson)).setText("my pass#1/2");
        // A space, a hash and a slash must survive the trip to the server both when the password
        // is set and when signing in with it.
        dialog.findViewById(R.id.submit).performClick();
        waitForToast("Password changed successfully !");

        NavigationActivity again = signIn("anita", "my pass#1/2");
        popup(again, R.id.academicyear);
        ListView years = dialog(again).findViewById(R.id.listView2);
        // Taps the Lin view inside the first year's row as built by the adapter.
        years.getAdapter().getView(0, null, years).findViewById(R.id.Lin).performClick();
        // The year dialog closes once the switch is done.
        waitFor("the year switch", () -> again.getSupportFragmentManager().findFragmentByTag("Standard") == null);
        assertEquals("GVS01-2024%2025", prefs().getString("DbCnString", ""));
    }

    @Test
    public void switchingTheYearStoresItsSettingsAndTheYear() {
        NavigationActivity nav = signIn("anita", "anita@123");
        popup(nav, R.id.academicyear);
        ListView years = dialog(nav).findViewById(R.id.listView2);
        // Three years are offered; position 0 is 2024-2025, which is set up with Timewise
        // attendance.
        assertEquals(3, years.getAdapter().getCount());
        years.getAdapter().getView(0, null, years).findViewById(R.id.Lin).performClick();
        waitFor("the new year", () -> prefs().getString("DbCnString", "").equals("GVS01-2024%2025"));
        assertEquals("1", prefs().getString("AyId", ""));
        assertEquals("1", prefs().getString("aycd", ""));
        assertEquals("Timewise", prefs().getString("Attendance_Type", ""));
        // That year has an empty library database setting, which the home screen reflects below by
        // hiding the library tile.
        assertEquals("", prefs().getString("LibraryDB", null));
        drawer(nav, R.id.Home);
        // Going Home starts a fresh NavigationActivity, so the test launches it from the started
        // intent.
        NavigationActivity home = launch(NavigationActivity.class, shadowOf(nav).getNextStartedActivity());
        assertEquals(View.INVISIBLE, shown(home, HomeFragment.class).getView().findViewById(R.id.library).getVisibility());
    }

    @Test
    public void aboutShowsTheVersion() {
        NavigationActivity nav = signIn("anita", "anita@123");
        popup(nav, R.id.aboutmycampuz);
        AboutMyCampuz about = launch(AboutMyCampuz.class, shadowOf(nav).getNextStartedActivity());
        android.view.ViewGroup content = about.findViewById(android.R.id.content);
        // The about screen's only view is its TextView, the first child of the content frame.
        assertEquals("MyCampuz\nVersion 2.0.6", ((android.widget.TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void logoutEndsTheSavedSignIn() {
        NavigationActivity nav = signIn("anita", "anita@123");
        popup(nav, R.id.logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
        // Logging out must both open the sign-in screen and close the main one.
        assertTrue(nav.isFinishing());
        // A later FlashScreen start must also land on LoginActivity, showing that the saved
        // sign-in is gone.
        Intent next = nextStarted(startFlashScreen());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void schoolInfoOpensFromHomeAndBackReturnsHome() {
        NavigationActivity nav = signIn("anita", "anita@123");
        shown(nav, HomeFragment.class).getView().findViewById(R.id.link10).performClick();
        View info = shown(nav, InfoFragment.class).getView();
        assertEquals("Green Valley School", text(info, R.id.schname));
        // Only the key-up event is sent, straight to the info screen's view, which must handle
        // Back by returning home.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shown(nav, HomeFragment.class);
    }

    @Test
    public void myActivityOpensFromTheDrawerWithItsDialogs() {
        NavigationActivity nav = signIn("anita", "anita@123");
        drawer(nav, R.id.MyActivity);
        View list = shown(nav, MyActivityFragment.class).getView();
        ListView rows = list.findViewById(R.id.rating_list);
        assertEquals(5, rows.getAdapter().getCount());
        Fragment screen = shown(nav, MyActivityFragment.class);
        // Detaching and then attaching destroys and rebuilds the screen's view; the rebuilt list
        // must still hold exactly 5 rows, with no duplicates.
        nav.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        nav.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        rows(screen.getView(), 5);
        list.findViewById(R.id.addactivity).performClick();
        // Lets the dialog's fragment transaction commit before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(nav.getSupportFragmentManager().findFragmentByTag("Standard").isAdded());
    }

    @Test
    public void exitDialogOnHomeClosesTheApp() {
        NavigationActivity nav = signIn("anita", "anita@123");
        shown(nav, HomeFragment.class);
        nav.onBackPressed();
        // Back on the home screen opens an exit confirmation dialog instead of leaving.
        android.app.Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_cancel).performClick();
        assertTrue(!exit.isShowing() && !nav.isFinishing());
        nav.onBackPressed();
        // The same dialog object is shown again by a second Back.
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_login).performClick();
        assertTrue(nav.isFinishing());
    }
}
