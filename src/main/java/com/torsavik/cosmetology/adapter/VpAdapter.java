/*
 * Serves a fixed list of ImageViews as ViewPager pages, adding a page's view to the pager when it
 * is needed and removing it when it is dropped.
 */
package com.torsavik.cosmetology.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the guide: one ImageView a page.
 */
public class VpAdapter extends PagerAdapter {
    private List<ImageView> imageViews;

    public VpAdapter(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view itself is returned as the page key, which is why isViewFromObject can compare
        // by identity.
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same list entry that instantiateItem added, so the list keeps the views for
        // later reuse.
        container.removeView(imageViews.get(position));
    }
}
