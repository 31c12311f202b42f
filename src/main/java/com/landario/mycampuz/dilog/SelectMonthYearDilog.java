/*
 * Shows a month-and-year picker whose years are a five-year window centred on the month and year
 * passed in, or on today's date when none are passed. A single ListView is reused for both
 * choices: the month and year headers swap its adapter, and tapping a row updates currntmon or
 * currntyear1 and redraws the highlight. Done sends the one-based month and the chosen year string
 * to the target fragment's Communicator.onYesClick, then closes the dialog.
 */
package com.landario.mycampuz.dilog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.landario.mycampuz.R;
import com.landario.mycampuz.utils.Communicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SelectMonthYearDilog extends DialogFragment {

    ListView rating_list;
    /**
     * Indexed by the zero-based month held in currntmon.
     */
    String[] monthhadcodedata = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",};
    /**
     * Five years from base-2 to base+2, so index 2 is the year the dialog opened on.
     */
    String[] edata = new String[5];
    DataAdapter adapter;
    TextView year, done, month, close;
    /**
     * Index into edata, not a year; starting at 2 selects the middle entry, the base year.
     */
    int currntyear1 = 2;
    int currntmon;
    int currntyear = 2017;
    private Communicator callback;
    String[] datesep;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The caller must set this Communicator with setTargetFragment before showing the
            // dialog, because the Done handler calls it.
            callback = (Communicator) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dilog_monthyear, container, false);
        rating_list = v.findViewById(R.id.rating_list);
        year = v.findViewById(R.id.year);
        month = v.findViewById(R.id.month);
        close = v.findViewById(R.id.close);
        done = v.findViewById(R.id.done);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        // Splitting "dd-MM-yyyy" gives day, month and year strings; only indexes 1 and 2 are used
        // below.
        datesep = df.format(cal.getTime()).split("-");
        // The calling screen passes the month and year it shows; the picker opens on them.
        if (getArguments() != null && getArguments().getString("currentmon") != null) {
            // Both keys are expected together; a missing year leaves null here, which makes the
            // year parse below throw.
            datesep[1] = getArguments().getString("currentmon");
            datesep[2] = getArguments().getString("currentyear");
        }
        try {
            // A month string of "09" or "9" parses to 9 and becomes index 8, "Sep"; if either
            // parse throws, the month falls back to index 0 and the year keeps its earlier value.
            currntmon = (Integer.parseInt(datesep[1]) - 1);
            currntyear = Integer.parseInt(datesep[2]);
        } catch (Exception e) {
            currntmon = 0;
        }

        // With a base year of 2020 the window is 2018, 2019, 2020, 2021, 2022.
        edata[0] = (currntyear - 2) + "";
        edata[1] = (currntyear - 1) + "";
        edata[2] = currntyear + "";
        edata[3] = (currntyear + 1) + "";
        edata[4] = (currntyear + 2) + "";
        try {
            // An out-of-range month such as "13" (index 12) makes the month lookup throw, and the
            // label then falls back to Jan.
            year.setText("" + edata[currntyear1]);
            month.setText("Month : " + monthhadcodedata[currntmon]);
        } catch (Exception e) {
            month.setText("Month : " + monthhadcodedata[0]);
        }
        // The month list is shown first; state 1 marks months and 2 marks years in the adapter.
        adapterMet(getActivity(), monthhadcodedata, 1);
        year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adapterMet(getActivity(), edata, 2);
            }
        });
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adapterMet(getActivity(), monthhadcodedata, 1);
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 8 is sent as "9", unpadded; the year is the edata entry at the selected
                // index.
                callback.onYesClick((currntmon + 1) + "", edata[currntyear1]);
                dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        return v;
    }

    /**
     * Each call builds a new adapter and stores it in the field, which row taps later notify.
     * Posting to the list defers both setAdapter and the scroll until the list's queued UI work
     * runs, so the selection applies to the new adapter.
     */
    public void adapterMet(final Context context, final String[] data, final int state) {
        adapter = new DataAdapter(context, data, state);
        rating_list.post(new Runnable() {
            @Override
            public void run() {
                rating_list.setAdapter(adapter);
                try {
                    // Any state other than 1 scrolls to the selected year index.
                    if (state == 1) rating_list.setSelection(currntmon);
                    else rating_list.setSelection(currntyear1);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Lists one string per row and highlights the row whose position equals the chosen index for
     * its state.
     */
    public class DataAdapter extends BaseAdapter {
        private int state = 1;
        private Context mContext1;
        private LayoutInflater inflater = null;
        String[] data;

        public DataAdapter(Context context, String[] data, int state) {

            mContext1 = context;
            this.state = state;
            this.data = data;
            //Get the layout inflater
            inflater = (LayoutInflater) mContext1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {

            return data.length;
        }

        public Object getItem(int position) {

            // Returns the position rather than the string; rows read data directly.
            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        private class ViewHolder {

            TextView yeartext;
            LinearLayout Lin;

            public ViewHolder(View vi) {

                yeartext = vi.findViewById(R.id.yeartext);
                Lin = vi.findViewById(R.id.Lin);
            }
        }

        @Override
        public boolean isEnabled(int position) {

            // Disabling items stops the list's own click and selection handling; taps arrive only
            // through each row's Lin listener.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row every time, so the highlight of a previous selection never carries over
            View vi = inflater.inflate(R.layout.dilog_monthyear_row, null);
            final ViewHolder holder = new ViewHolder(vi);
            vi.setTag(holder);
            holder.yeartext.setText(data[position]);
            if (state == 1) {
                if (currntmon == position) {
                    holder.yeartext.setTextColor(getResources().getColor(R.color.material_white));
                    holder.yeartext.setBackground(getResources().getDrawable(R.drawable.year_back_cir));
                }
            } else {
                if (currntyear1 == position) {
                    holder.yeartext.setTextColor(getResources().getColor(R.color.material_white));
                    holder.yeartext.setBackground(getResources().getDrawable(R.drawable.year_back_cir));
                }
            }
            holder.Lin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (state == 1) {
                        // Redrawing the list moves the highlight, because getView compares each
                        // position with the new index.
                        currntmon = position;
                        try {
                            month.setText("Month : " + monthhadcodedata[currntmon]);
                        } catch (Exception e) {
                            month.setText("Month : " + monthhadcodedata[0]);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // The year header shows the bare year, without the "Month : " style
                        // prefix.
                        currntyear1 = position;
                        try {
                            year.setText(edata[currntyear1]);
                        } catch (Exception e) {
                            year.setText(edata[0]);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return vi;
        }
    }
}
