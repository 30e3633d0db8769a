/*
 * Stand-in for the ad network's SDK (an ad service, not rebuilt): an empty banner slot of the
 * size's height. loadAd fetches nothing.
 */
package com.facebook.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

@SuppressLint("ViewConstructor")
public class AdView extends View {

    private final int height;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        height = (int) (size.heightDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void loadAd() {
    }
}
