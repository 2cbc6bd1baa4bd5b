/*
 * Fills each banner page, inflated from item_banner, by loading the BannerInfo's image URL into
 * its banner_image view.
 */
package com.velrelor.ibobarfm.widget.banner;

import android.view.View;
import android.widget.ImageView;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.json.BannerInfo;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.zhpan.bannerview.BaseBannerAdapter;

/**
 * 轮播页：一张 BannerInfo 图片
 */
public class BannerAdapter extends BaseBannerAdapter<BannerInfo> {

    @Override
    public int getLayoutId(int viewType) {
        // All pages share one layout, so viewType is not consulted.
        return R.layout.item_banner;
    }

    @Override
    public void bindData(View page, BannerInfo data, int position, int pageSize) {
        ImageView image = page.findViewById(R.id.banner_image);
        // The image loads through the shared image loader and appears when it finishes.
        ImageLoaderUtils.display(page.getContext(), image, data.getImg());
    }
}
