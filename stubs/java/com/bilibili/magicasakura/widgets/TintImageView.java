// Stand-in for the magicasakura library's TintImageView (not served here): an ImageView whose
// setImageTintList(colorResId) tints its image with that colour resource.
package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class TintImageView extends ImageView {

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageTintList(int colorResId) {
        setColorFilter(ContextCompat.getColor(getContext(), colorResId), PorterDuff.Mode.SRC_IN);
    }
}
