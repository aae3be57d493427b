/*
 * Linear layout manager whose smooth scrolls move more slowly the closer the target is to the last
 * visible item, so short hops between neighbouring rows are gentle.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

class SlowSpeedLayoutManager extends LinearLayoutManager {

    public SlowSpeedLayoutManager(Context context) {
        super(context);
    }

    public SlowSpeedLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SlowSpeedLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {

        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Direction comes from the layout manager itself, so its orientation and
                        // reverse layout are respected.
                        return SlowSpeedLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }


                    // Returns milliseconds per pixel, so larger is slower. The value is 300/dpi
                    // when the captured target is under 2 positions from the last visible item,
                    // 100/dpi under 5, and 25/dpi otherwise. At 480 dpi, one row away takes 0.625
                    // ms per pixel and ten rows away about 0.052.
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {

                        int diff = Math.abs(SlowSpeedLayoutManager.this.findLastVisibleItemPosition() - position);
                        float speed = 25f;

                        if (diff < 2) {
                            speed = 300f;
                        } else if (diff < 5) {
                            speed = 100f;
                        }

                        return speed / displayMetrics.densityDpi;
                    }
                };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
