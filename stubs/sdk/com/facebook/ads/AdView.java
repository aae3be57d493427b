// Stand-in for Facebook Audience Network: banner view that shows a plain labelled block once loaded.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {

    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
        setGravity(Gravity.CENTER);
    }

    public void loadAd() {
        setBackgroundColor(0xFF1565C0);
        setTextColor(Color.WHITE);
        setText("Facebook banner");
    }

    public void destroy() {
        setText("");
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width;
        if (adSize.widthDp < 0 && View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = resolveSize(Math.round(Math.max(adSize.widthDp, 0) * density), widthMeasureSpec);
        }
        int height = resolveSize(Math.round(adSize.heightDp * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
