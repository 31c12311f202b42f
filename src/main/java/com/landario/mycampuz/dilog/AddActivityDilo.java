/*
 * Shows an activity form dialog whose four spinners are filled from fixed in-code lists of
 * classes, periods, subjects and chapters. Tapping the date row opens a date picker starting at
 * today, with this dialog as its callback. onDateSet writes the picked date into date1 as
 * day/month/year.
 */
package com.landario.mycampuz.dilog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.landario.mycampuz.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class AddActivityDilo extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    RelativeLayout changedate1;
    TextView date1;
    Spinner spinnerCustom1,spinnerCustom3,spinnerCustom2,spinnerCustom4;
    /**
     * These hold the spinner contents and are rebuilt each time onCreateView runs.
     */
    ArrayList<String> classname,period,subjectname,schedule;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.dilog_myactivity, container, false);
        spinnerCustom1=(Spinner) view.findViewById(R.id.spinnerCustom1);
        spinnerCustom3=(Spinner) view.findViewById(R.id.spinnerCustom3);
        spinnerCustom2=(Spinner) view.findViewById(R.id.spinnerCustom2);
        spinnerCustom4=(Spinner) view.findViewById(R.id.spinnerCustom4);
        changedate1=(RelativeLayout) view.findViewById(R.id.changedate1);
        date1=(TextView)  view.findViewById(R.id.date1);
        classname=new ArrayList<>();
        classname.add("11 C");
        classname.add("9 A");
        period=new ArrayList<>();
        period.add("1");
        period.add("9");
        subjectname=new ArrayList<>();
        subjectname.add("social science");
        subjectname.add("mathematics");
        schedule=new ArrayList<>();
        schedule.add("Chapter 1");
        schedule.add("Chapter 2");
        schedule.add("Chapter 3");
        schedule.add("Chapter 4");
        schedule.add("Chapter 5");
        schedule.add("Chapter 6");
        schedule.add("Chapter 7");
        schedule.add("Chapter 8");
        schedule.add("Chapter 9");
        schedule.add("Chapter 10");
        // Each spinner gets its own adapter over its own list. Note the pairing: spinnerCustom2
        // holds periods and spinnerCustom3 holds subjects.
        CustomSpinnerAdapter adapter=new CustomSpinnerAdapter(getContext(),classname);
        spinnerCustom1.setAdapter(adapter);
        CustomSpinnerAdapter adapter1=new CustomSpinnerAdapter(getContext(),period);
        spinnerCustom2.setAdapter(adapter1);
        CustomSpinnerAdapter adapter2=new CustomSpinnerAdapter(getContext(),subjectname);
        spinnerCustom3.setAdapter(adapter2);
        CustomSpinnerAdapter adapter3=new CustomSpinnerAdapter(getContext(),schedule);
        spinnerCustom4.setAdapter(adapter3);
        changedate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b=new Bundle();
                // Attached to the picker as arguments. onDateSet in this class does not read it.
                b.putInt("whichone", 1);
                Calendar now = Calendar.getInstance();
                // The dialog itself is passed as the listener, so the picked date arrives in
                // onDateSet. Calendar months are zero-based.
                DatePickerDialog dpd = DatePickerDialog.newInstance(AddActivityDilo.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                // Sets the minimum to today, so earlier days cannot be picked.
                dpd.setMinDate(Calendar.getInstance());
                dpd.setThemeDark(false);
                dpd.vibrate(true);
                // Closes the picker when the screen pauses instead of leaving it over a paused
                // screen.
                dpd.dismissOnPause(true);
                dpd.showYearPickerFirst(false);
                dpd.setArguments(b);
                String colorprimary = "#0095DA";
                dpd.setAccentColor(Color.parseColor(colorprimary));
                dpd.setTitle("Pick Date");
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        return view;
    }
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1. For example, day 5 and monthOfYear 0 give
        // "5/1/" followed by the year.
        String date = dayOfMonth + "/" + (monthOfYear+1) + "/" + year;
        date1.setText(date);

    }
    @Override
    public void onResume() {
        // Widens the dialog to the full screen width on each resume, with the height fitting the
        // content.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }
    /**
     * Serves one list of strings, with separate layouts for the closed spinner and its drop-down
     * rows.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private ArrayList<String> asr;
        private LayoutInflater inflater = null;
        public CustomSpinnerAdapter(Context context, ArrayList<String> array) {
            asr = array;
            activity = context;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return asr.size();
        }

        @Override
        public Object getItem(int i) {
            return asr.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and convertView is not reused.
            View row = inflater.inflate(R.layout.custom_login_spinner_item, null);
            TextView names = (TextView) row.findViewById(R.id.txt);
            names.setText(asr.get(position));
            return row;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // The closed spinner uses a different layout and forces black text.
            View row = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView names = (TextView) row.findViewById(R.id.txt);
            names.setText(asr.get(i));
            names.setTextColor(Color.parseColor("#000000"));
            return row;
        }
    }
}
