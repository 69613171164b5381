/*
 * Supplies the two tabs of the home pager: index 0 holds the latest-entries list and index 1 the
 * following-entries list. It also records, by position, each fragment the pager currently holds,
 * so other code can reach a live tab's fragment through getRegisteredFragment.
 */
package com.king.klipking.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.king.klipking.R;
import com.king.klipking.fragments.UserAllEntriesFragment;
import com.king.klipking.fragments.UserFollowingEntriesFragment;

public class HomeTabsPagerAdater extends FragmentStatePagerAdapter {
    Context ctx;
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public HomeTabsPagerAdater(Context ctx, FragmentManager fm) {
        super(fm);
        this.ctx = ctx;
    }


    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        // Only index 1 is matched; every other index, including 0, gets the all-entries fragment.
        switch (i) {
            case 1:
                fragment = UserFollowingEntriesFragment.newInstance();
                break;
            default:
                fragment = UserAllEntriesFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        // Titles come from string resources; a position outside 0 and 1 gets an empty title.
        switch (position) {
            case 0:
                title = ctx.getString(R.string.latest);
                break;
            case 1:
                title = ctx.getString(R.string.following);
                break;
            default:
                title = "";
        }
        return title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either creates a fragment through getItem or returns one restored from
        // saved state, so registering here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Destroyed pages are dropped from the map, so getRegisteredFragment never returns a
        // fragment the pager has released.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Returns null for a position whose page is not currently instantiated.
        return registeredFragments.get(position);
    }
}
