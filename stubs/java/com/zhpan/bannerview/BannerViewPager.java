// Stand-in for the bannerview library (com.zhpan.bannerview): a banner pager over an androidx ViewPager.
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages come from refreshData(list) and are built by the BaseBannerAdapter; with auto-play on, the
 * next page is shown every interval ms (wrapping to the first), paused while a finger is down.
 * The scroll-duration and indicator setters are accepted and ignored (no indicator is drawn).
 */
public class BannerViewPager<T> extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private final ViewPager mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<T> mData = new ArrayList<>();
    private BaseBannerAdapter<T> mAdapter;
    private PagerAdapter mPagerAdapter;
    private OnPageClickListener mOnPageClickListener;
    private boolean mAutoPlay;
    private int mInterval = 3000;

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            if (mData.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mData.size(), true);
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setInterval(int interval) {
        mInterval = interval;
        return this;
    }

    /**
     * Ignored in this stub. The bannerview library applies this duration to its page-change
     * scroll.
     */
    public BannerViewPager<T> setScrollDuration(int scrollDuration) {
        return this;
    }

    public BannerViewPager<T> setPageMargin(int pageMargin) {
        mViewPager.setPageMargin(pageMargin);
        return this;
    }

    /**
     * Ignored here, like the other indicator setters below. The bannerview library uses these
     * settings to draw its page indicator, and this stub draws none.
     */
    public BannerViewPager<T> setIndicatorSlideMode(int slideMode) {
        return this;
    }

    public BannerViewPager<T> setIndicatorStyle(int style) {
        return this;
    }

    public BannerViewPager<T> setIndicatorHeight(int height) {
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderRadius(int normalRadius, int checkedRadius) {
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        mAdapter = adapter;
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        mOnPageClickListener = listener;
        return this;
    }

    /** Attaches the pages to the ViewPager. */
    public void create() {
        mPagerAdapter = new BannerPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
    }

    public void refreshData(List<T> list) {
        mData = new ArrayList<>(list);
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(0, false);
        }
        startLoop();
    }

    public List<T> getData() {
        return mData;
    }

    private void startLoop() {
        mHandler.removeCallbacks(mLoopRunnable);
        if (mAutoPlay && mData.size() > 1) {
            mHandler.postDelayed(mLoopRunnable, mInterval);
        }
    }

    private void stopLoop() {
        mHandler.removeCallbacks(mLoopRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            stopLoop();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startLoop();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(mAdapter.getLayoutId(0), container, false);
            mAdapter.bindData(page, mData.get(position), position, mData.size());
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPageClickListener != null) {
                        mOnPageClickListener.onPageClick(v, position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // refreshData 后重建全部页面
            return POSITION_NONE;
        }
    }
}
