/*
 * Shows a fixed list of prebuilt views in a ViewPager, one view per page. instantiateItem adds the
 * view at that position to the container and returns the view itself as the page key, so
 * isViewFromObject can compare by identity and destroyItem can remove it.
 */
package com.velrelor.ibobarfm.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 轮播页适配器：每页是列表里的一个 View
 */
public class GuidePageAdapter extends PagerAdapter {
    private List<View> mViews;

    public GuidePageAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view can have only one parent, so destroyItem must remove a page before the pager adds
        // it again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
