package com.brinono.udiary.ui.main;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinono.udiary.R;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index order must match getItem: 0 is notes, 1 is alarm.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2};
    private final Context mContext;
    /**
     * These double as PlaceholderFragment type codes and equal the page positions.
     */
    public static final int NOTES = 0 ;
    public static final int ALARM = 1 ;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        // Any position other than ALARM's yields the notes page.
        return PlaceholderFragment.newInstance(position == ALARM ? ALARM : NOTES);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0..1 throw ArrayIndexOutOfBoundsException.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Must equal TAB_TITLES.length.
        return 2;
    }
}
