/*
 * Checks the start-up path from the flash screen through the login screen to the navigation
 * screen, including the values stored in preferences at sign-in and the failures shown as toasts
 * or field errors. loginScreen starts the flash screen, expects it to start LoginActivity and
 * launches that intent; other tests build LoginActivity directly after setting serurl. The
 * saved-login tests put login details in preferences first, so the flash screen signs in without
 * the form.
 */
package com.landario.mycampuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.landario.mycampuz.mainfragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest extends AppTestSupport {

    private LoginActivity loginScreen() {
        // The intent started by the flash screen is launched as it is, so LoginActivity receives
        // whatever it carries.
        Intent next = nextStarted(startFlashScreen());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return loaded(launch(LoginActivity.class, next));
    }

    @Test
    public void firstStartSignsInAndHomeShowsTheStaffName() {
        LoginActivity login = loginScreen();
        Spinner years = login.findViewById(R.id.spinnerCustom);
        // Three academic years are offered; position 1 is stored as aycd 2 and goes into the
        // connection string GVS01-2025%2026 together with the school id.
        assertEquals(3, years.getAdapter().getCount());
        years.setSelection(1);
        submitLogin(login, "GVS01", "anita", "anita@123");

        Intent next = nextStarted(login);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", prefs().getString("aycd", ""));
        assertEquals("GVS01-2025%2026", prefs().getString("DbCnString", ""));
        NavigationActivity home = launch(NavigationActivity.class, next);
        assertEquals("Anita Rao", text(shown(home, HomeFragment.class).getView(), R.id.user_profile_name));
        TextView badge = home.findViewById(R.id.badgedata);
        // The leave badge fills in after its own request, so the test waits for text before
        // expecting 02.
        waitFor("the leave badge", () -> badge.getText().length() > 0);
        assertEquals("02", badge.getText().toString());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginActivity login = loginScreen();
        submitLogin(login, "GVS01", "anita", "wrong");
        waitFor("the refusal", () -> "Invalid credentials...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused sign-in must not store the login flag, or the next start would try it again.
        assertEquals("", prefs().getString("login", ""));
    }

    @Test
    public void emptyFieldShowsItsError() {
        LoginActivity login = loginScreen();
        submitLogin(login, "GVS01", "", "anita@123");
        assertEquals(login.getString(R.string.error_user_required), ((EditText) login.findViewById(R.id.username)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void yearsThatCannotBeLoadedSaySo() {
        // With the server stopped before the screen is built, the academic years fail to load and
        // a toast says so.
        server.stop();
        prefs().edit().putString("serurl", SERURL).commit();
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitForToast("Academic Year is NOT Available !");
    }

    @Test
    public void leavingTheLoginScreenWhileSigningInClosesItsDialog() {
        prefs().edit().putString("serurl", SERURL).commit();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loaded(screen.get());
        // Requests are held so the progress dialog is still showing when the activity is
        // destroyed; destroying must dismiss it, and runRequests then delivers the late answer.
        holdRequests();
        submitLogin(login, "GVS01", "anita", "anita@123");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
        runRequests();
    }

    @Test
    public void aSavedLoginThatCannotSignInSaysSoAndCloses() {
        prefs().edit().putString("login", "Successful").putString("username", "anita")
                .putString("password", "anita@123").putString("id", "GVS01").commit();
        holdRequests();
        Activity flash = startFlashScreen();
        // The first two rounds of held requests are answered by a running server; the server then
        // stops, so the next round fails and must toast and finish the flash screen.
        requests.runAll();
        shadowIdle();
        requests.runAll();
        shadowIdle();
        server.stop();
        requests.runAll();
        shadowIdle();
        assertEquals("unable to connect to internet !", ShadowToast.getTextOfLatestToast());
        assertTrue(flash.isFinishing());
    }

    @Test
    public void savedLoginSignsInByItself() {
        prefs().edit().putString("login", "Successful").putString("username", "principal")
                .putString("password", "admin@123").putString("id", "GVS01").commit();
        Intent next = nextStarted(startFlashScreen());
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // The administrator's saved login stores employee id 100 and role id 1.
        assertEquals("100", prefs().getString("EmId", ""));
        assertEquals("1", prefs().getString("RoId", ""));
    }
}
