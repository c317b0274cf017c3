/*
 * Feeds fragments from a given list to a ViewPager through FragmentPagerAdapter, which keeps
 * created fragments in the FragmentManager and detaches them when they go off-screen. A null list
 * counts as zero pages. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged
 * rebuilds every page.
 */
package com.torsavik.cosmetology.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> mList;

    public ViewPagerFragmentAdapter(@NonNull FragmentManager fm, @Nullable List<Fragment> list) {
        super(fm);
        this.mList = list;
    }


    @Override
    public int getCount() {
        return mList!=null?mList.size():0;
    }

    @Override
    public Fragment getItem(int position) {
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
