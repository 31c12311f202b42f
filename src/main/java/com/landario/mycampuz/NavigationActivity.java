/*
 * Runs the app's main screen: a toolbar with a dropdown menu, a navigation drawer, and one
 * frame_container into which selectionNavigation swaps a single screen fragment by numeric code.
 * Drawer items, the drawer header, the dropdown's profile item and HomeFragment (through
 * onDataPass) all route into selectionNavigation, so that method is the one place that maps codes
 * to screens. The loginSaved preferences are the shared state: they supply the user's name, class,
 * image path, role id and attendance type, and logout clears their login entry. Back presses walk
 * a few screens back toward home, and home asks before the activity closes.
 */
package com.landario.mycampuz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.landario.mycampuz.adminpage.AssignmentsFragmentA;
import com.landario.mycampuz.adminpage.LeaveFragmentAHistory;
import com.landario.mycampuz.adminpage.LeaveFragmentALeave;
import com.landario.mycampuz.adminpage.PlannerFragmentA;
import com.landario.mycampuz.authorizetab.AuthorizeHistory;
import com.landario.mycampuz.dilog.AcademicYearDilog;
import com.landario.mycampuz.dilog.ChangePasswordDilog;
import com.landario.mycampuz.mainfragment.AssignmentsFragment;
import com.landario.mycampuz.mainfragment.AttendancePeriodFragment;
import com.landario.mycampuz.mainfragment.AttendancePeriodTimeFragment;
import com.landario.mycampuz.mainfragment.AttendanceSessionFragment;
import com.landario.mycampuz.mainfragment.GalleryFragment;
import com.landario.mycampuz.mainfragment.HomeFragment;
import com.landario.mycampuz.mainfragment.InfoFragment;
import com.landario.mycampuz.mainfragment.LeaveFragment;
import com.landario.mycampuz.mainfragment.MarksEntryFragment;
import com.landario.mycampuz.mainfragment.MyActivityFragment;
import com.landario.mycampuz.mainfragment.PlannerFragment;
import com.landario.mycampuz.mainfragment.PortionAsesment;
import com.landario.mycampuz.mainfragment.ProfileFragment;
import com.landario.mycampuz.mainfragment.TimeTableFrgment;
import com.landario.mycampuz.subfragment.AddAssignmentsFragment;
import com.landario.mycampuz.subfragment.SubmitAssignmentsFragment;
import com.landario.mycampuz.subpart.SchAssesmentFragment;
import com.landario.mycampuz.subpart.SchCallanderFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import library.LibraryTabFragment;

public class NavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, HomeFragment.OnDataPass {

    ImageView dropdoen;
    /**
     * Created on the first dropdown tap and reused after that; it stays null until then, which
     * onKeyUp checks before showing it from the menu key.
     */
    PopupWindow popupWindow;
    NavigationView navigationView;
    String id, serurl, serurlimage, Ins_Type;
    /**
     * Drawer header labels: name shows the saved EmFName, or Guest when none is saved, and prf
     * shows the saved cls, or nothing.
     */
    TextView name, prf;
    /**
     * Clickable area of the drawer header; a tap opens code 6, the schedule tabs.
     */
    LinearLayout lin;
    /**
     * imageView sits in the drawer header and user_profile_photo in the activity layout; both load
     * the same profile image URL.
     */
    CircleImageView imageView, user_profile_photo;
    /**
     * The loginSaved preferences, opened first in onCreate. Role and attendance type are read from
     * them each time a screen is selected, so a changed value takes effect on the next selection
     * rather than at startup.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // Opened before anything else, because the header labels and the profile image below read
        // from it.
        sp = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the action bar title so no text title appears in the toolbar.
        getSupportActionBar().setTitle(null);
        user_profile_photo = findViewById(R.id.user_profile_photo);
        dropdoen = findViewById(R.id.dropdoen);
        dropdoen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // A fresh menu view is inflated on every tap, and the item listeners below are
                // attached to that new view each time.
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.dropdown_menu, null);
                // The window is built only once, around the view inflated on the first tap. Later
                // taps inflate views the window does not show, so the first view, with the
                // listeners attached on that first tap, stays its content.
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                // Outside touch, focus and a background drawable let a tap elsewhere or the back
                // key dismiss the popup.
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                LinearLayout logout = popupView.findViewById(R.id.logout);
                LinearLayout profile = popupView.findViewById(R.id.profile);
                LinearLayout changepass = popupView.findViewById(R.id.changepass);
                LinearLayout academicyear = popupView.findViewById(R.id.academicyear);
                final LinearLayout aboutmycampuz = popupView.findViewById(R.id.aboutmycampuz);
                aboutmycampuz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(NavigationActivity.this, AboutMyCampuz.class);
                        startActivity(i);
                        // Each menu action dismisses the popup itself after acting, since a tap on
                        // an item does not close it by itself.
                        popupWindow.dismiss();
                    }
                });
                logout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The login screen is started and this activity finished, so back from
                        // login does not return here. The saved sign-in ends with the logout.
                        sp.edit().putString("login", "").apply();
                        startActivity(new Intent(NavigationActivity.this, LoginActivity.class));
                        popupWindow.dismiss();
                        finish();
                    }
                });
                profile.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Code 7 is the profile screen in selectionNavigation.
                        selectionNavigation(7);
                        popupWindow.dismiss();
                    }
                });
                changepass.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both dialogs get the same setup: arguments with an empty Portn entry, no
                        // title bar, and the tag Standard in the fragment manager.
                        Bundle args = new Bundle();
                        args.putString("Portn", "");
                        FragmentManager fm = getSupportFragmentManager();
                        ChangePasswordDilog dilog = new ChangePasswordDilog();
                        dilog.setArguments(args);
                        dilog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        dilog.show(fm, "Standard");
                        popupWindow.dismiss();
                    }
                });
                academicyear.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("Portn", "");
                        FragmentManager fm = getSupportFragmentManager();
                        AcademicYearDilog dilog = new AcademicYearDilog();
                        dilog.setArguments(args);
                        dilog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        dilog.show(fm, "Standard");
                        popupWindow.dismiss();
                    }
                });
                // Anchored directly below the dropdown icon with no offset.
                popupWindow.showAsDropDown(dropdoen, 0, 0);
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer button to the drawer; syncState makes the button's
        // icon match whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Home is added only on a fresh start. After recreation the fragment manager restores the
        // frame's fragment, and adding again would stack a second HomeFragment over it.
        if (savedInstanceState == null) {
            selectionNavigation(0);
        }
        // The same nav_view is looked up again; its header is inflated here in code and added
        // after the menu listener is set.
        NavigationView navView = findViewById(R.id.nav_view);
        View v = LayoutInflater.from(this).inflate(R.layout.nav_header_navigation, null);
        navView.addHeaderView(v);
        lin = v.findViewById(R.id.lin);
        imageView = v.findViewById(R.id.imageView);
        name = v.findViewById(R.id.name);
        prf = v.findViewById(R.id.classs);
        name.setText(sp.getString("EmFName", "Guest"));
        prf.setText(sp.getString("cls", ""));
        serurlimage = sp.getString("serurlimage", "");
        Log.d("serurlimage", serurlimage);
        // The URL is the saved serurlimage base, the fixed ":8082/mycampuz/" suffix and the saved
        // profileImage path, joined in that order. It is loaded only when a path is saved; if the
        // load fails, both views show user_icon instead.
        try {
            String profileImage = sp.getString("profileImage", "");
            String stimg = serurlimage + ":8082/mycampuz/" + profileImage;
            Log.d("stimg", stimg);
            if (!profileImage.equalsIgnoreCase("")) {
                Glide.with(this).load(stimg).error(R.drawable.user_icon).into(user_profile_photo);
                Glide.with(this).load(stimg).error(R.drawable.user_icon).into(imageView);
            }
        } catch (Exception e) {
        }
        // Opens the schedule, then closes the drawer if it is still open.
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionNavigation(6);
                DrawerLayout drawer1 = findViewById(R.id.drawer_layout);
                if (drawer1.isDrawerOpen(GravityCompat.START)) {
                    drawer1.closeDrawer(GravityCompat.START);
                }
            }
        });
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Whatever item is chosen, leaving the timetable first resets the requested orientation to
        // portrait, before the next screen is picked.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (currentFragment instanceof TimeTableFrgment) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Menu ids map to selectionNavigation codes; codes 0, 7, 11 and 12 are not reached from
        // this switch.
        switch (id) {
            case R.id.Home:
                // Restart the activity to reload the home screen
                Intent intent = getIntent();
                // The activity finishes, then the same intent starts a new instance; its saved
                // state is null, so its onCreate adds a fresh HomeFragment.
                finish();
                startActivity(intent);
                break;
            case R.id.Attendance:
                selectionNavigation(1);
                break;
            case R.id.Timetable :
                selectionNavigation(2);
                break;
            case R.id.MarksEntry:
                selectionNavigation(3);
                break;
            case R.id.Planner:
                selectionNavigation(4);
                break;
            case R.id.Assignment:
                selectionNavigation(5);
                break;
            case R.id.Schedule:
                selectionNavigation(6);
                break;
            case R.id.Leave:
                selectionNavigation(8);
                break;
            case R.id.Portion:
                selectionNavigation(9);
                break;
            case R.id.Authorize:
                selectionNavigation(10);
                break;
            case R.id.MyActivity:
                selectionNavigation(13);
                break;
            case R.id.Gallery:
                selectionNavigation(14);
                break;
            // Any unlisted item restarts the activity the same way as Home.
            default:
                Intent intents = getIntent();
                finish();
                startActivity(intents);
        }
        // The drawer closes after every selection, restarts included.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the chosen item as selected in the drawer.
        return true;
    }

    /**
     * Codes handled: 0 home, 1 attendance, 2 timetable, 3 marks entry, 4 planner, 5 assignments
     * (the administrator's screens for RoId "1"), 6 schedule, 7 profile, 8 leave (with the
     * administrator's approvals and history for RoId "1"), 9 portions, 10 student leave history,
     * 11 library, 12 school info, 13 my activity, 14 gallery. Codes without a case change nothing.
     */
    public void selectionNavigation(int id) {
        // Every case but 0 replaces the frame's fragment. Code 0 adds one, so it expects an empty
        // frame, as on a fresh start. None of the transactions goes on the back stack, so back
        // handling is left to onBackPressed.
        switch (id) {
            case 0:
                HomeFragment homeFragment = new HomeFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.frame_container, homeFragment, "HomeFragment").commit();
                break;
            case 1:
                try {
                    // "Period" opens AttendancePeriodFragment and "Timewise" AttendancePeriodTimeFragment,
                    // in any case. Any other value, including a missing key, opens AttendanceSessionFragment.
                    String AttdSetting = sp.getString("Attendance_Type", "");
                    if (AttdSetting.equalsIgnoreCase("Period")) {
                        AttendancePeriodFragment attendancePeriodFragment = new AttendancePeriodFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, attendancePeriodFragment, "AttendancePeriodFragment").commit();
                    } else if (AttdSetting.equalsIgnoreCase("Timewise")) {
                        AttendancePeriodTimeFragment attendancePeriodTimeFragment = new AttendancePeriodTimeFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, attendancePeriodTimeFragment, "AttendancePeriodTimeFragment").commit();
                    } else {
                        AttendanceSessionFragment attendanceSessionFragment = new AttendanceSessionFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, attendanceSessionFragment, "AttendanceSessionFragment").commit();
                    }
                } catch (Exception e) {
                }
                break;
            case 2:
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new TimeTableFrgment(), "TimeTableFrgment").commit();
                break;
            case 3:
                MarksEntryFragment marksEntryFragment = new MarksEntryFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, marksEntryFragment, "MarksEntryFragment").commit();
                break;
            case 4:
                // RoId "1" picks the administrator planner; any other value, or a missing key,
                // picks the standard one. The tag is the chosen class's simple name, so each
                // variant is tagged by its own name.
                Fragment planner = sp.getString("RoId", "").equals("1") ? new PlannerFragmentA() : new PlannerFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, planner, planner.getClass().getSimpleName()).commit();
                break;
            case 5:
                Fragment assignments = sp.getString("RoId", "").equals("1") ? new AssignmentsFragmentA() : new AssignmentsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, assignments, assignments.getClass().getSimpleName()).commit();
                break;
            case 6:
                // Tab titles and fragment classes are passed in matching order: Calendar with
                // SchCallanderFragment, Assessments with SchAssesmentFragment.
                TabsFragment schedule = TabsFragment.of(new String[]{"Calendar", "Assessments"}, SchCallanderFragment.class, SchAssesmentFragment.class);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, schedule, "ScheduleTabs").commit();
                break;
            case 7:
                ProfileFragment profileFragment = new ProfileFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, profileFragment, "ProfileFragment").commit();
                break;
            case 8:
                // With RoId "1" the leave screen becomes three tabs with the user's own
                // LeaveFragment first; otherwise LeaveFragment is shown alone. Both are tagged
                // Leave, so a lookup by that tag finds either form.
                Fragment leave = sp.getString("RoId", "").equals("1")
                        ? TabsFragment.of(new String[]{"My leaves", "Approvals", "History"}, LeaveFragment.class, LeaveFragmentALeave.class, LeaveFragmentAHistory.class)
                        : new LeaveFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, leave, "Leave").commit();
                break;
            case 9:
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new PortionAsesment(), "PortionAsesment").commit();
                break;
            case 10:
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new AuthorizeHistory(), "AuthorizeHistory").commit();
                break;
            case 11:
                LibraryTabFragment libraryTabFragment = new LibraryTabFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, libraryTabFragment, "Library_TabFragment").commit();
                break;
            case 12:
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new InfoFragment(), "InfoFragment").commit();
                break;
            case 13:
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new MyActivityFragment(), "MyActivityFragment").commit();
                break;
            case 14:
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new GalleryFragment(), "GalleryFragment").commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first and nothing else happens.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Only the listed screens react. Timetable, marks entry and AssignmentsFragment go to
            // a new, untagged HomeFragment; the add and submit screens go back to
            // AssignmentsFragment; home asks before exiting. On any other screen back does
            // nothing, and super is never called, so back never closes the activity directly.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (currentFragment instanceof TimeTableFrgment) {
                // Portrait is restored before returning home, as in onNavigationItemSelected.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
            } else if (currentFragment instanceof MarksEntryFragment) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
            } else if (currentFragment instanceof AssignmentsFragment) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
            } else if (currentFragment instanceof AddAssignmentsFragment) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new AssignmentsFragment()).commit();
            } else if (currentFragment instanceof SubmitAssignmentsFragment) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new AssignmentsFragment()).commit();
            } else if (currentFragment instanceof HomeFragment) {
                // Dialog id 1 is built by onCreateDialog on first use and reused after that, with
                // onPrepareDialog run before each showing.
                showDialog(1);
            }
        }
    }
    /**
     * Only id 1 gets a dialog: an AlertDialog whose whole content is the dilog_exit layout. Any
     * other id yields null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 1) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View promptView = layoutInflater.inflate(R.layout.dilog_exit, null);
            AlertDialog.Builder alertdiloaginput = new AlertDialog.Builder(this);
            alertdiloaginput.setView(promptView);
            dialog = alertdiloaginput.create();
        }
        return dialog;
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == 1) {
            final AlertDialog alertDialog = (AlertDialog) dialog;
            // create() installs the custom view, so findViewById can find both buttons. Their
            // listeners are set again before each showing.
            alertDialog.create();
            Button btn_login = (Button) alertDialog.findViewById(R.id.btn_login);
            Button btn_cancel = (Button) alertDialog.findViewById(R.id.btn_cancel);
            // btn_login confirms the exit: it dismisses the dialog and finishes the activity.
            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            // Cancel only dismisses, leaving home on screen.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key closes an open drawer, or else reopens the dropdown. Before the
        // first icon tap there is no popup, so nothing is shown. The key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (popupWindow != null) {
                    popupWindow.showAsDropDown(dropdoen, 0, 0);
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * HomeFragment's callback: the int it passes is used directly as a selectionNavigation code,
     * so a code without a case changes nothing.
     */
    @Override
    public void onDataPass(int data) {
        selectionNavigation(data);
    }
}
