/*
 * Loads an image from a URL into an ImageView through Universal Image Loader's shared instance,
 * using the app-wide display options.
 */
package com.velrelor.ibobarfm.uitl;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrelor.ibobarfm.MainApplication;

public class ImageLoaderUtils {

    //UIL 加载网络图片到 ImageView
    public static void display(Context context, ImageView imageView, String url) {
        // displayImage returns at once; the image is set on the view when loading finishes.
        ImageLoader.getInstance().displayImage(url, imageView, MainApplication.options);
    }
}
