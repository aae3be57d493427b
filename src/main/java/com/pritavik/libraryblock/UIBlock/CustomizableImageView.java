/*
 * Image view that styles itself from attributes read through an AccessObject, keyed by its view id
 * and either the activity's screen style or an alternative path. Construction can run customize at
 * once. Every customize overload funnels into the five-argument one, which applies color, pattern,
 * scale type, overlay, gradient, image, shape and opacity in a fixed order, so later drawables
 * replace earlier ones. Images load either as synchronous bitmaps or through Glide. setLog,
 * recycleLog, glideClear and recycle together track whether this view holds a loaded image so that
 * image can be released.
 */
package com.pritavik.libraryblock.UIBlock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.DataScheme;
import com.pritavik.libraryblock.R;
import com.pritavik.libraryblock.Utils.BlockerError;
import com.pritavik.augment_lib.Utils.ViewUtils;

public final class CustomizableImageView extends AppCompatImageView implements Customizable {

    private static final String DEBUG_TAG = "qan_image";
    /**
     * Counter shared by all instances that gives each new view its image_id for log lines.
     */
    private static int static_id = 0;

    private CustomizableView view;
    private boolean glide_async = false;

    /**
     * Shared by all instances. It goes up each time any view sets an image and down when one is
     * released, so it shows how many images are held at once.
     */
    private static int set_recycled_count = 0;
    private int image_id;
    /**
     * True between a setLog and the matching recycleLog; it keeps the same image from being
     * counted or released twice.
     */
    private boolean is_set = false;

    public CustomizableImageView(final Context ctx, final @Nullable AttributeSet attrs) {
        super(ctx, attrs);
        // The helper must exist before instant customization, because customize calls into it.
        view = new CustomizableView(this);
        instant_customization_if_needed(ctx, attrs);
        // Assigned after instant customization, so log lines written during that first customize
        // show the field's default of 0.
        image_id = static_id;
        static_id++;
    }

    @Override
    public void instant_customization_if_needed(final Context ctx, final @Nullable AttributeSet attrs) {
        final TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CustomizableImageView, 0, 0);
        try {
            // A missing attribute counts as true, so views customize on construction unless the
            // layout opts out.
            boolean instant_customization = ta.getBoolean(R.styleable.CustomizableImageView_instant_customization, true);
            if (instant_customization) customize(ctx);
        }
        finally {
            ta.recycle();
        }
    }

    @Override
    public void customize(final Context ctx) {
        // A null path makes the helper use the activity's own screen style.
        customize(ctx, null);
    }

    @Override
    public void customize(final Context ctx, final String alt_styles_path) {
        // Both flags default to false, which means a normal-size image loaded synchronously.
        customize(ctx, alt_styles_path, false, false);
    }


    public void customize(final Context ctx, final String alt_styles_path, final boolean need_wide_image) {
        customize(ctx, alt_styles_path, need_wide_image, false);
    }

    public void customize(final Context ctx,
                          final String alt_styles_path,
                          final boolean need_wide_image,
                          final boolean glide_async) {
        customize(ctx, alt_styles_path, need_wide_image, glide_async, false);
    }

    /**
     * Do customization of view using resource provided in JSON
     * <p>
     * Available attributes: <code>color</code>, <code>overlay</code>, <code>image</code>, <code>gradient</code>, <code>shape</code>, <code>pattern</code>
     *
     * @param ctx             see {@link CustomizableView#getResourceIDBuilder(Context)}
     * @param alt_styles_path see {@link CustomizableView#getResourceIDBuilder(Context, String)}
     * @param glide_async     load the image asynchronously with Glide
     * @see ScreenBuilder
     * @see IRenderOptimize#setOptimizeAssets(boolean)
     * @see com.pritavik.libraryblock.SkeletonBlockTemplate.SkeletonActivity
     */
    public void customize(final Context ctx,
                          final String alt_styles_path,
                          final boolean need_wide_image,
                          final boolean glide_async,
                          final boolean optimizeAssets) {
        try {
            // Runs before glide_async is updated below, so it cancels according to how the
            // previous image was loaded.
            glideClear();

            // Fails early with a readable message if the context is not an ISkeletonActivity,
            // before the builder casts it.
            view.assertSkeletonTemplate(ctx);
            AccessObject ao = new AccessObject(ctx, view.getResourceIDBuilder(ctx, alt_styles_path));

            final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // The full display size in pixels is passed to the synchronous image getters as the
            // target size.
            final int scaleWidth = metrics.widthPixels;
            final int scaleHeight = metrics.heightPixels;

            if (getDrawable() instanceof ColorDrawable) {
                ColorDrawable cd = (ColorDrawable) getDrawable();
                if (cd.getColor() == Color.parseColor("#77ff0000")) {
                    // drop a leftover red [#77ff0000] placeholder drawable
                    setImageDrawable(null);
                }
            }

            // This starting value is read only in the layered branch below, and that branch runs
            // only after a COLOR attribute has replaced it.
            int backgroundColor = 0xffff00ff;
            boolean bg_color_is_set = false;
            if (ao.contains(DataScheme.TYPE.COLOR)) {
                backgroundColor = ao.getAttributeColor();
                setBackgroundColor(backgroundColor);
                bg_color_is_set = true;
                // Clears any current image so the color shows through.
                setImageBitmap(null);
            }
            if (ao.contains(DataScheme.TYPE.PATTERN)) {
                BitmapDrawable background = ao.getAttributePattern(ctx);
                if (!bg_color_is_set) {
                    setBackgroundDrawable(background); //deprecated
                } else {
                    // pattern drawn over the background color
                    LayerDrawable backgroundLayers = new LayerDrawable(new Drawable[]{
                            new ColorDrawable(backgroundColor),
                            background});
                    setBackgroundDrawable(backgroundLayers);
                }
            }
            if (ao.contains(DataScheme.TYPE.SCALE_TYPE)) {
                setScaleType(ao.getAttributeScaleType());
            }

            if (ao.contains(DataScheme.TYPE.OVERLAY)) {
                // MULTIPLY tints the image content by the overlay color; the background is not
                // touched.
                setColorFilter(ao.getAttributeOverlay(), PorterDuff.Mode.MULTIPLY);
            }
            // Order matters from here. Gradient, then image, then shape each set the image
            // drawable, so for synchronous loads a shape wins over an image and an image wins over
            // a gradient.
            if (ao.contains(DataScheme.TYPE.GRADIENT)) {
                setImageDrawable(ao.getAttributeGradient());
            }

            // Example: in portrait with need_wide_image false, IMAGE is used even if IMAGE_WIDE
            // exists. In landscape with only IMAGE present, the else branch still picks IMAGE.
            if ((need_wide_image || ViewUtils.isLandscape(ctx)) && ao.contains(DataScheme.TYPE.IMAGE_WIDE)) {
                // Stored only when an image is set, so the next glideClear or recycle knows which
                // release path applies.
                this.glide_async = glide_async;
                setImage(ctx, ao, true, scaleWidth, scaleHeight, optimizeAssets);
            } else if (ao.contains(DataScheme.TYPE.IMAGE)) {
                this.glide_async = glide_async;
                setImage(ctx, ao, false, scaleWidth, scaleHeight, optimizeAssets);
            }
            if (ao.contains(DataScheme.TYPE.SHAPE)) {
                setImageDrawable(ao.getAttributeShape());
            }

            if (ao.contains(DataScheme.TYPE.OPACITY)) {
                setAlpha(ao.getAttributeOpacity());
            }

            // IMAGE_WIDE, SCALE_TYPE and OPACITY are not in this list, so a style holding only
            // those fails the check. The check runs after all the steps above, so partial styling
            // is already applied when it throws.
            DataScheme.TYPE anyOf[] = {DataScheme.TYPE.COLOR, DataScheme.TYPE.OVERLAY, DataScheme.TYPE.IMAGE,
                    DataScheme.TYPE.GRADIENT, DataScheme.TYPE.SHAPE, DataScheme.TYPE.PATTERN};
            view.assertHasAnyOfAttributes(ao, anyOf);

        }
        catch (Exception e) {
                // Any failure, including the assertions, is reported through
                // BlockerError.showCritical rather than thrown to the caller.
                BlockerError.showCritical(ctx, e);
        }
    }

    private void setImage(final Context ctx,
                          final AccessObject ao,
                          final boolean need_wide_image,
                          final int width, final int height, final boolean optimizeAssets) throws Exception {
        // Glide loads the image itself and shows black until it arrives. The width, height and
        // optimizeAssets arguments are used only on the synchronous path.
        if (glide_async) {
            setLog("glide");
            Glide.with(ctx)
                    .load(need_wide_image ? ao.getAttributeImageWideGlide(ctx) : ao.getAttributeImageGlide(ctx))
                    .placeholder(android.R.color.black)
                    .into(this);

        } else {
            setLog("normal");
            if (need_wide_image) {
                setImageBitmap(ao.getAttributeImageWide(ctx, width, height, optimizeAssets));
            } else {
                setImageBitmap(ao.getAttributeImage(ctx, width, height, optimizeAssets));
            }
        }
    }

    /**
     * Returns true when the view was loaded through Glide, which tells recycle that no manual
     * bitmap recycling is needed.
     */
    private boolean glideClear() {
        boolean handled = false;
        if (glide_async) {
            Glide.clear(this);
            recycleLog("glide");
            handled = true;
        }
        return handled;
    }

    public void recycle() {
        if (!glideClear()) {
            // Recycles only when setImage has run since the last release and the current drawable
            // wraps a bitmap that is not already recycled.
            if (is_set && (getDrawable() instanceof BitmapDrawable)) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
                Bitmap img = bitmapDrawable.getBitmap();
                if (img != null) {
                    if (!img.isRecycled()) {
                        img.recycle();
                        recycleLog("normal");
                    }
                }
            }
        }
    }

    private void setLog(String via){
        set_recycled_count++;
        Log.w(DEBUG_TAG, "[" + image_id + "] SET count: " + set_recycled_count + " (" + via + ")");
        is_set = true;
    }

    private void recycleLog(String via){

        // Without this guard a second release would push the shared count below the number of
        // images actually held.
        if (is_set) {
            set_recycled_count--;
            Log.w(DEBUG_TAG, "[" + image_id + "] RECYCLED count: " + set_recycled_count + " (" + via + ")");
            is_set = false;
        }
    }

}
