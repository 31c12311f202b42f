/*
 * Builds a tab bar and a swipeable pager from two arrays in the fragment's arguments: tab titles
 * and page class names. Pages are created by class name through the activity's FragmentFactory and
 * live in the activity's fragment manager rather than the child manager. Each page the adapter
 * hands out is remembered in shownPages so that onDestroyView can remove them.
 */
package com.landario.mycampuz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Several screens under one navigation entry, one tab each (pages in the activity's fragment
 * manager, so they can open screens in frame_container).
 */
public class TabsFragment extends Fragment {
    private final List<Fragment> shownPages = new ArrayList<>();

    /** The tabs' titles and, in the same order, their screens. */
    @SafeVarargs
    public static TabsFragment of(String[] titles, Class<? extends Fragment>... pages) {
        // Class names, not Class objects, go into the Bundle, so the pages can be rebuilt from the
        // arguments alone when the fragment is recreated.
        String[] names = new String[pages.length];
        for (int i = 0; i < pages.length; i++) {
            names[i] = pages[i].getName();
        }
        Bundle args = new Bundle();
        args.putStringArray("titles", titles);
        args.putStringArray("pages", names);
        TabsFragment tabs = new TabsFragment();
        tabs.setArguments(args);
        return tabs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        final TabLayout tabLayout = view.findViewById(R.id.tabs_layout);
        // The tab count comes from titles and the page count from pages, so the two arrays must
        // match in length and order for tab i to show page i.
        for (String title : getArguments().getStringArray("titles")) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = view.findViewById(R.id.tabs_pager);
        viewPager.setAdapter(new PagerAdapters(getActivity().getSupportFragmentManager(), getArguments().getStringArray("pages")));
        // The two listeners keep pager and tabs in step both ways: a swipe moves the selected tab,
        // and a tap on a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When another screen replaces the tabs, their pages leave the activity's fragment manager too.
        if (isRemoving()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            for (Fragment page : shownPages) {
                transaction.remove(page);
            }
            // Allowing state loss avoids the IllegalStateException that a plain commit throws once
            // the activity's state has been saved.
            transaction.commitAllowingStateLoss();
        }
    }

    private class PagerAdapters extends FragmentStatePagerAdapter {
        private final String[] pages;

        PagerAdapters(FragmentManager fm, String[] pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentFactory builds the page from its class name, so each page class needs a
            // public no-argument constructor.
            Fragment page = getActivity().getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getActivity().getClassLoader(), pages[position]);
            shownPages.add(page);
            return page;
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }
}
