/*
 * Static helpers for views and bitmaps: fonts, dp-based shadows, recursive bitmap recycling,
 * rendering a view or masking a bitmap after a heap check, squaring a view after layout, thousands
 * grouping and style colors. Bitmap methods estimate 4 bytes per pixel and return null rather than
 * allocate when totalMemory plus that estimate reaches maxMemory. Color lookups go through
 * AccessObject and fall back to an opaque magenta stub.
 */
package com.pritavik.augment_lib.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.DataScheme;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.SkeletonBlockTemplate.ISkeletonActivity;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;
import com.pritavik.libraryblock.Utils.BlockerError;

public class ViewUtils {

    public static Bitmap loadScreenshootOfView(Context context, View v) {
        // not implemented, always returns null
        return null;
    }

    public static void setAssetFont(Context context, TextView tv, String fontname){
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontname);
        tv.setTypeface(tf);
    }

    public static void recycleAllBitmaps(View root) {
        // root must be a ViewGroup or the cast throws; nested groups are walked recursively and
        // only CustomizableImageView leaves are recycled.
        ViewGroup vg = (ViewGroup) root;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup)
                recycleAllBitmaps(v);
            else if (v instanceof CustomizableImageView) {
                CustomizableImageView ci = (CustomizableImageView) v;
                ci.recycle();
            }
        }
    }

    public static void addShadow(Context context, TextView t, float dx, float dy, float blur, int color) {
        // Inputs are in dp; with density 2.0 a 3 dp offset becomes 6 px.
        dx = pxFromDp(context, dx);
        dy = pxFromDp(context, dy);
        blur = pxFromDp(context, blur);
        t.setShadowLayer(blur, dx, dy, color);
    }

    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        // ARGB_8888 uses 4 bytes per pixel, so 100×50 needs 20000 bytes; a zero width or height
        // skips drawing and returns null.
        final int size = width * height * 4;
        Bitmap b = null;

        //checking if it is possible to create 32bit bitmap
        if (Runtime.getRuntime().totalMemory() + size < Runtime.getRuntime().maxMemory()
                && size != 0) {
            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.draw(c);
        }

        return b;
    }

    public static Bitmap getMaskedBitmap(Bitmap original, Bitmap mask, boolean recycle_original) {
        final int size = original.getWidth() * original.getHeight() * 4;
        Bitmap bitmap = null;

        if (Runtime.getRuntime().totalMemory() + size < Runtime.getRuntime().maxMemory()) {
            // Scale the mask to the new bitmap's size
            bitmap = Bitmap.createScaledBitmap(mask, original.getWidth(), original.getHeight(), true);
            // a mask that already has that size comes back as it is: draw on a copy of it
            if (bitmap == mask)
                bitmap = mask.copy(mask.getConfig(), true);

            // Draw the masked bitmap on a new canvas.
            final Canvas mCanvas = new Canvas(bitmap);

            final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // SRC_IN keeps the original's pixels only where the mask has alpha, so transparent
            // mask areas stay transparent in the result.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            mCanvas.drawBitmap(original, 0, 0, mPaint);

            // The original is recycled only after it has been drawn, and not at all when the
            // memory check fails and null is returned.
            if (recycle_original && !original.isRecycled())
                original.recycle();
        }

        return bitmap;
    }


    public static float pxFromDp(final Context context, final float dp) {
        // Multiplies by display density; density 1.5 maps 10 dp to 15 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isLandscape(final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void makeSquare(final View v) {
        v.post(new Runnable() {
            public void run() {
                // Posting defers the read until after layout, when width and height are known; a
                // 300×200 view becomes 200×200.
                int sz = Math.min(v.getHeight(), v.getWidth());
                v.getLayoutParams().width = sz;
                v.getLayoutParams().height = sz;
                v.requestLayout();
            }
        });
    }


    private static String format3(int val, boolean format) {
        if (!format)
            return "" + val;
        // Zero-pads to three digits, so 5 becomes 005.
        return String.format("%03d", val);
    }

    public static String makeMDivided(int val) {
        String s = "";

        // Example: 1005 builds ",005" and returns "1,005"; 1234567 gives "1,234,567". Zero and
        // negative values skip the loop and print without separators.
        while (val / 1000 > 0) {
            int small = val % 1000;
            s = "," + format3(small, true) + s;
            val = val / 1000;
        }

        return val + s;
    }

    public static int getColorOrOverlayForView(Context context, String styles_path, String elements) {
        int stub_color = 0xffff00ff;
        try {
            AccessObject ao = new AccessObject(context, new ResourceIDBuilder().path(styles_path).elements(elements));
            // A color entry wins over an overlay; with neither, or after an error shown by the
            // blocker, 0xffff00ff is returned.
            if (ao.contains(DataScheme.TYPE.COLOR))
                return ao.getAttributeColor();
            if (ao.contains(DataScheme.TYPE.OVERLAY))
                return ao.getAttributeOverlay();
        } catch (Exception e) {
            BlockerError.showBlocker(context, e);
            return stub_color;
        }

        return stub_color;
    }

    public static int getColorOrOverlayForView(Context context, ISkeletonActivity sa, String elements) {
        int stub_color = 0xffff00ff;
        try {
            // Same lookup as the overload above, with the style path taken from the activity's
            // screen style resource name.
            AccessObject ao = new AccessObject(context, new ResourceIDBuilder().path(sa.getScreenStyleResourceName()).elements(elements));
            if (ao.contains(DataScheme.TYPE.COLOR))
                return ao.getAttributeColor();
            if (ao.contains(DataScheme.TYPE.OVERLAY))
                return ao.getAttributeOverlay();
        } catch (Exception e) {
            BlockerError.showBlocker(context, e);
            return stub_color;
        }

        return stub_color;
    }
}
