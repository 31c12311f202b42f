package com.landario.mycampuz.subpart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.landario.mycampuz.R;

/**
 * The schedule entry: the year calendar and the assessment schedule as two tabs, held the way
 * LibraryTabFragment holds the library's pages.
 */
public class ScheduleTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_tab, container, false);
        final TabLayout tabLayout = view.findViewById(R.id.schedule_tab_layout);
        // The tab order must match the positions in PagerAdapters.getItem: 0 Calendar, 1 Assessments.
        tabLayout.addTab(tabLayout.newTab().setText("Calendar"));
        tabLayout.addTab(tabLayout.newTab().setText("Assessments"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = view.findViewById(R.id.schedulepager);
        viewPager.setAdapter(new PagerAdapters(getActivity().getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return view;
    }

    private static class PagerAdapters extends FragmentStatePagerAdapter {
        private final int mNumOfTabs;

        PagerAdapters(FragmentManager fm, int numOfTabs) {
            super(fm);
            mNumOfTabs = numOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new SchCallanderFragment() : new SchAssesmentFragment();
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
