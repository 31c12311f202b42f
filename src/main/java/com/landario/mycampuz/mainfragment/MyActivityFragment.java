/*
 * Shows a fixed list of five activity rows and opens dialogs for adding an activity or viewing
 * one. onCreateView fills parallel string lists with built-in values. CustomAdapter then reads
 * those lists by row position each time the ListView asks for a row. Tapping the add bar shows
 * AddActivityDilo, and tapping a row shows MyActivityDetailDilog, each with this fragment as its
 * target. onResume makes a released back key put HomeFragment into the shared frame_container.
 */
package com.landario.mycampuz.mainfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.landario.mycampuz.R;
import com.landario.mycampuz.dilog.AddActivityDilo;
import com.landario.mycampuz.dilog.MyActivityDetailDilog;

import java.util.ArrayList;

public class MyActivityFragment extends Fragment {
    LinearLayout addactivity;
    ListView list;
    /**
     * Built once per onCreateView; it reads the five list fields directly and holds no data of its
     * own.
     */
    CustomAdapter adapter1;
    ArrayList<String> activityDays = new ArrayList<String>();
    ArrayList<String> activityMonths = new ArrayList<String>();
    ArrayList<String> activityTopics = new ArrayList<String>();
    ArrayList<String> activitySubjects = new ArrayList<String>();
    ArrayList<String> activityClasses = new ArrayList<String>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myactivity, container, false);
        addactivity=(LinearLayout)rootView.findViewById(R.id.addactivity);
        list = (ListView) rootView.findViewById(R.id.rating_list);
        // These five lists are parallel: index i in each list describes row i. getCount uses only
        // activityDays, so every list needs at least as many entries or getView throws
        // IndexOutOfBoundsException. The lists are fields, so they are emptied first: a view made
        // again for the same instance shows the five entries once.
        activityDays.clear();
        activityMonths.clear();
        activityTopics.clear();
        activitySubjects.clear();
        activityClasses.clear();
        activityDays.add("05");
        activityDays.add("11");
        activityDays.add("12");
        activityDays.add("22");
        activityDays.add("11");
        activityMonths.add("Feb");
        activityMonths.add("Mar");
        activityMonths.add("Apr");
        activityMonths.add("May");
        activityMonths.add("Jul");
        activityTopics.add("Sharing knowledge will be crucial to end extreme");
        activityTopics.add("14 sectors and 5 cross-cutting areas.");
        activityTopics.add("ing food security or increasing access to ene");
        activityTopics.add("The goal is to help developing countries ");
        activityTopics.add("find solutions to the toughest global and local development challenges");
        activitySubjects.add("social science");
        activitySubjects.add("mathematics");
        activitySubjects.add("social science");
        activitySubjects.add("mathematics");
        activitySubjects.add("social science");
        activityClasses.add("Class : 11 A(1)");
        activityClasses.add("Class : 9 C (5)");
        activityClasses.add("Class : 2 B(1)");
        activityClasses.add("Class : 4 A(5)");
        activityClasses.add("Class : 11 C(1)");
        // getActivity() supplies the Context the adapter uses to obtain its LayoutInflater; the
        // fragment is attached during onCreateView, so it is non-null here.
        adapter1=new CustomAdapter(getActivity());
        // The adapter is set from a Runnable queued on the list, so it runs on the main thread
        // after onCreateView returns rather than during it.
        list.post(new Runnable() {
            @Override
            public void run() {
                list.setAdapter(adapter1);
            }
        });
        addactivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives only an empty "Portn" string, and setTargetFragment gives it
                // a reference back to this fragment.
                Bundle bundle = new Bundle();
                bundle.putString("Portn","");
                FragmentManager fm = getFragmentManager();
                AddActivityDilo addActivityDilo = new AddActivityDilo();
                addActivityDilo.setTargetFragment(MyActivityFragment.this, 0);
                addActivityDilo.setArguments(bundle);
                addActivityDilo.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                addActivityDilo.show(fm, "Standard");
            }
        });
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // A view's key listener only receives keys while that view has focus; making it focusable
        // in touch mode lets requestFocus succeed while the user is touching the screen.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one back press swaps fragments once.
                // Returning true stops further back handling, and every other key passes on with
                // false.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Each row's content comes straight from the fragment's lists at that index, so a change to
     * those lists shows only once the list redraws.
     */
    private class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater=null;
        public CustomAdapter(Context context) {
            this.context = context;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return activityDays.size();
        }
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * No row counts as enabled, so the ListView's own item click and selection are off; taps
         * reach the listener that getView puts on each row view.
         */
        public boolean isEnabled(int position) {
            return false;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views scrolled off screen come back as convertView. The ViewHolder stored in the tag
            // spares repeating the six findViewById lookups for them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_myactivity_row,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.dayText.setText((activityDays.get(position)).toString());
            holder.monthText.setText((activityMonths.get(position)).toString());
            holder.topicText.setText((activityTopics.get(position)).toString());
            holder.subjectText.setText((activitySubjects.get(position)).toString());
            holder.classText.setText((activityClasses.get(position)).toString());
            // Both branches set a background because a recycled view keeps the colour of its last
            // row; rows 0, 2 and 4 get white, rows 1 and 3 light gray.
            if (position % 2 == 0) {
                holder.Lin.setBackground(getResources().getDrawable(R.color.material_white));
            } else {
                holder.Lin.setBackground(getResources().getDrawable(R.color.bootstrap_gray_lighter));
            }
            // A new listener replaces the old one on every bind. The dialog gets only the empty
            // "Portn" argument, so nothing about the tapped row reaches it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Portn","");
                    FragmentManager fm = getFragmentManager();
                    MyActivityDetailDilog detailDilog = new MyActivityDetailDilog();
                    detailDilog.setTargetFragment(MyActivityFragment.this, 0);
                    detailDilog.setArguments(bundle);
                    detailDilog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    detailDilog.show(fm, "Standard");
                }
            });
            return convertView;
        }
        /**
         * Found once per inflated row. The ids t1 to t5 hold day, month, topic, subject and class
         * in that order, and Lin takes the alternating background.
         */
        private class ViewHolder {
            TextView dayText,monthText,topicText,subjectText,classText;
            LinearLayout Lin;
            ViewHolder(View v) {
                dayText=(TextView)v.findViewById(R.id.t1) ;
                monthText=(TextView)v.findViewById(R.id.t2) ;
                topicText=(TextView)v.findViewById(R.id.t3) ;
                subjectText=(TextView)v.findViewById(R.id.t4) ;
                classText=(TextView)v.findViewById(R.id.t5) ;
                Lin=(LinearLayout)v.findViewById(R.id.Lin) ;
            }
        }
    }
}
