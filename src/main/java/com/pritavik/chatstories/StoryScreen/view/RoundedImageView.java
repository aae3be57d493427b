/*
 * Image view that clips what it draws to a rectangle with 6 dp rounded corners, rebuilt from the
 * canvas size on each draw. It forwards size changes to at most one listener and always reports a
 * transparent background.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pritavik.augment_lib.Utils.ViewUtils;

public class RoundedImageView extends AppCompatImageView {
    final ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Corner radius in pixels, converted from 6 dp.
     */
    private float R;
    private Path p;
    private Listener listener = null;
    private Bitmap top_black;
    private Rect top_rect;
    private int top_height;

    public RoundedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        R = ViewUtils.pxFromDp(context, 6);
        p = new Path();
        top_black = BitmapFactory.decodeResource(context.getResources(), com.pritavik.chatstories.R.drawable.grb);
        top_rect = new Rect();
        top_height = (int) ViewUtils.pxFromDp(context, 40);
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void addListener(Listener l) {
        listener = l;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.sizeChanged(w, h);
        }

    }

    /**
     * Returns the transparent ColorDrawable field whatever background was set on the view.
     */
    @Override
    public Drawable getBackground() {
        return background;
    }

    /**
     * The shape is the union of four corner circles and two overlapping rectangles. For a 100×60
     * canvas with R = 12 the circles are centred at (12,12), (88,12), (12,48) and (88,48), and the
     * rectangles are (0,12,100,48) and (12,0,88,60).
     */
    private void updatePath(Canvas canvas) {
        p.reset();
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        p.addCircle(R, R, R, Path.Direction.CW);
        p.addCircle(w - R, R, R, Path.Direction.CW);
        p.addCircle(R, h - R, R, Path.Direction.CW);
        p.addCircle(w - R, h - R, R, Path.Direction.CW);

        p.addRect(0, R, w, h - R, Path.Direction.CW);
        p.addRect(R, 0, w - R, h, Path.Direction.CW);

    }


    @Override
    public void draw(Canvas canvas) {
        updatePath(canvas);

        // On API 11 to 17, clipPath does not work with hardware acceleration, so the view switches
        // to a software layer there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // If clipping still throws, the image is drawn unclipped instead of crashing.
        try {
            canvas.clipPath(p);
        } catch (UnsupportedOperationException ignored) {
        } // unsupported < api 18
        super.draw(canvas);
    }


    public interface Listener {
        void sizeChanged(int w, int h);
    }
}
