// Stand-in for the bannerview library (com.zhpan.bannerview): the adapter base type of BannerViewPager.
package com.zhpan.bannerview;

import android.view.View;

/**
 * One banner page: BannerViewPager inflates getLayoutId() and hands the page to bindData.
 */
public abstract class BaseBannerAdapter<T> {

    public abstract int getLayoutId(int viewType);

    public abstract void bindData(View page, T data, int position, int pageSize);
}
