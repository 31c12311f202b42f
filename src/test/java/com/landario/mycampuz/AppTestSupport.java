package com.landario.mycampuz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.landario.mycampuz.mainfragment.TimeTableFrgment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Starts the school server stand-in for each test and helps drive the app's screens. */
public abstract class AppTestSupport {
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start();
    }

    @After
    public void stopServer() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        server.stop();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts FlashScreen with server discovery pointed at the stand-in. */
    protected static Activity startFlashScreen() {
        prefs().edit().putString("ipurl", SchoolServer.BASE + ":" + SchoolServer.PORT + "/ip.php").commit();
        Activity flash = Robolectric.buildActivity(FlashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return flash;
    }

    protected static final String SERURL = SchoolServer.BASE + ":" + SchoolServer.PORT + "/mycampuz/api/v3/";

    /** Fills the login form and taps "sign in". */
    protected static void submitLogin(LoginActivity login, String school, String user, String password) {
        ((EditText) login.findViewById(R.id.id)).setText(school);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in).performClick();
    }

    /** Waits for LoginActivity's academic years to load. */
    protected static LoginActivity loaded(LoginActivity login) {
        waitFor("the academic years", () -> ((Spinner) login.findViewById(R.id.spinnerCustom)).getAdapter() != null);
        return login;
    }

    /** Signs in to GVS01 for 2025-2026 through LoginActivity (as FlashScreen leaves it) and opens the main screen. */
    protected static NavigationActivity signIn(String user, String password) {
        return signIn(user, password, 1);
    }

    /** The same for another year: 0 is 2024-2025 (Timewise attendance), 2 is 2026-2027 (Period attendance). */
    protected static NavigationActivity signIn(String user, String password, int year) {
        prefs().edit().putString("serurl", SERURL).putString("serurlimage", SchoolServer.BASE)
                .putString("liburl", SERURL).putString("payserurl", SchoolServer.BASE).commit();
        LoginActivity login = loaded(Robolectric.buildActivity(LoginActivity.class).setup().get());
        ((Spinner) login.findViewById(R.id.spinnerCustom)).setSelection(year);
        submitLogin(login, "GVS01", user, password);
        return launch(NavigationActivity.class, nextStarted(login));
    }

    /** Waits until the main screen shows a fragment of the given type. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(NavigationActivity nav, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(nav.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
        return (T) nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Opens the toolbar's popup menu and taps one of its entries. */
    protected static void popup(NavigationActivity nav, int entry) {
        nav.findViewById(R.id.dropdoen).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a drawer item. */
    protected static void drawer(NavigationActivity nav, int item) {
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a spinner entry once the spinner's list has loaded, and lets the loads it starts finish. */
    protected static void choose(View screen, int spinner, int position) {
        Spinner list = screen.findViewById(spinner);
        settle();
        waitFor("choice " + position, () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.setSelection(position);
        settle();
    }

    /** Waits for a screen's list (rating_list) to show the given number of rows. */
    protected static ListView rows(View screen, int count) {
        ListView list = screen.findViewById(R.id.rating_list);
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** A fragment the main screen holds besides the one in frame_container (a tab page, an overlay, a dialog). */
    protected static <T extends Fragment> T added(NavigationActivity nav, Class<T> type) {
        settle();
        for (Fragment f : fragments(nav.getSupportFragmentManager())) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The fragments a manager holds, with those held inside them. */
    protected static List<Fragment> fragments(FragmentManager manager) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : manager.getFragments()) {
            all.add(f);
            if (f.isAdded()) {
                all.addAll(fragments(f.getChildFragmentManager()));
            }
        }
        return all;
    }

    /** The app's background requests while a test holds them (holdRequests). */
    protected PausedExecutorService requests;

    /** From here on, the app's background requests wait until the test runs them, so a screen can be left first. */
    protected void holdRequests() {
        requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
    }

    /** Runs the held requests, and those that their answers start, until none is left; later ones run by themselves. */
    protected void runRequests() {
        do {
            requests.runAll();
            shadowIdle();
        } while (requests.hasQueuedTasks());
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** The row view that a list's adapter shows at a position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Runs the main looper until no AsyncTask is running or waiting and nothing has arrived on the
     * looper for a while, so chained loads have finished.
     */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 4; ) {
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            shadowIdle();
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Leaves for the timetable, then lets the held answers arrive at the screen that was left. */
    protected void leaveThenAnswer(NavigationActivity nav) {
        drawer(nav, R.id.Timetable);
        runRequests();
        shown(nav, TimeTableFrgment.class);
    }

    /** Pulls a screen's list down (swipeContainer), as a user does to reload it. */
    protected static SwipeRefreshLayout pull(View screen) {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return swipe;
    }

    /** Whether the view, or a view inside it, shows the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void shadowIdle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
