/*
 * Feeds fragments from a given list to a ViewPager through FragmentStatePagerAdapter, which may
 * destroy off-screen fragments and save their state. A null list counts as zero pages. Because
 * getItemPosition always returns POSITION_NONE, each notifyDataSetChanged makes the pager drop its
 * pages and rebuild them from the list.
 */
package com.torsavik.cosmetology.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragemntViewPagerFragmentAdapter extends FragmentStatePagerAdapter{
    private List<Fragment> mList;

    public FragemntViewPagerFragmentAdapter(@NonNull FragmentManager fm, @Nullable List<Fragment> list) {
        super(fm);
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList!=null?mList.size():0;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be a valid index into the list.
        return mList.get(position);
    }
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

}
