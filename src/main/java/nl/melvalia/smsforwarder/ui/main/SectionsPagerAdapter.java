/*
 * Supplies the five tabbed pages of the main screen to FragmentPagerAdapter. getItem creates a
 * fresh fragment for each position constant, getPageTitle looks its title up in TAB_TITLES, and
 * getCount fixes the page count at five. The position constants also index TAB_TITLES, so the case
 * order and the title order must stay the same.
 */
package nl.melvalia.smsforwarder.ui.main;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import nl.melvalia.smsforwarder.R;
import nl.melvalia.smsforwarder.ui.actions.ActionsFragment;
import nl.melvalia.smsforwarder.ui.filters.FiltersFragment;
import nl.melvalia.smsforwarder.ui.home.HomeFragment;
import nl.melvalia.smsforwarder.ui.mail.MailFragment;
import nl.melvalia.smsforwarder.ui.test.TestFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public static final int HOME_FRAGMENT = 0;
    public static final int TEST_FRAGMENT = 1;
    public static final int FILTER_CONFIG_FRAGMENT = 2;
    public static final int ACTION_CONFIG_FRAGMENT = 3;
    public static final int MAIL_CONFIG_FRAGMENT = 4;
    /**
     * Must equal the length of TAB_TITLES and the number of cases in getItem, as getPageTitle
     * indexes the array with no bounds check.
     */
    public static final int AMOUNT_OF_PAGES = 5;

    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.page_index_1_text,
            R.string.page_index_2_text,
            R.string.page_index_3_text,
            R.string.page_index_4_text,
            R.string.page_index_5_text};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    /**
     * FragmentPagerAdapter calls this only when it has no fragment for a page yet, so each call
     * returns a new instance.
     */
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        Fragment fragment = null;

        switch (position) {
            case HOME_FRAGMENT:
                fragment = new HomeFragment();
                break;
            case TEST_FRAGMENT:
                fragment = new TestFragment();
                break;
            case FILTER_CONFIG_FRAGMENT:
                fragment = new FiltersFragment();
                break;
            case ACTION_CONFIG_FRAGMENT:
                fragment = new ActionsFragment();
                break;
            case MAIL_CONFIG_FRAGMENT:
                fragment = new MailFragment();
        }

        // A position with no case, such as 5 or -1, gets a HomeFragment instead of null.
        return fragment == null ? new HomeFragment() : fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0..4 throws ArrayIndexOutOfBoundsException.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Show 5 total pages.
        return AMOUNT_OF_PAGES;
    }
}
