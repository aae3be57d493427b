/*
 * Text view that styles itself through the same AccessObject lookup as the image view, applying
 * text color, link color, text, size, font and opacity for each one present. Construction
 * customizes at once unless the layout turns that off. A style without a color is reported as an
 * error after the other attributes have already been applied.
 */
package com.pritavik.libraryblock.UIBlock;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.DataScheme;
import com.pritavik.libraryblock.R;
import com.pritavik.libraryblock.Utils.BlockerError;

public class CustomizableTextView extends AppCompatTextView implements Customizable {

    private CustomizableView view;

    public CustomizableTextView(final Context ctx, final @Nullable AttributeSet attrs) {
        super(ctx, attrs);
        view = new CustomizableView(this);
        instant_customization_if_needed(ctx, attrs);
    }

    @Override
    public void instant_customization_if_needed(final Context ctx, final @Nullable AttributeSet attrs) {
        final TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CustomizableTextView, 0, 0);
        try {
            // Defaults to true when the attribute is missing from the layout.
            boolean instant_customization = ta.getBoolean(R.styleable.CustomizableTextView_instant_customization, true);
            if (instant_customization) customize(ctx);
        }
        finally {
            ta.recycle();
        }
    }

    @Override
    public void customize(final Context ctx) {
        // Null means the style comes from the activity's screen style rather than an alternative
        // path.
        customize(ctx, null);
    }

    /**
     * Do customization of view using resource provided in JSON. *
     *
     * <b/>
     * Available attributes: <code>color</code>, <code>links_color</code>, <code>text</code>, <code>size</code>, <code>font</code>, <code>opacity</code> *
     *
     * @see ScreenBuilder
     * @see com.pritavik.libraryblock.SkeletonBlockTemplate.SkeletonActivity
     */

    @Override
    public void customize(final Context ctx, final String alt_styles_path) {
        try {
            // Must pass before the builder is created, because the builder casts the context to
            // ISkeletonActivity.
            view.assertSkeletonTemplate(ctx);

            AccessObject ao = new AccessObject(ctx, view.getResourceIDBuilder(ctx, alt_styles_path));

            if(ao.contains(DataScheme.TYPE.COLOR)) {
                setTextColor(ao.getAttributeColor());
            }
            if(ao.contains(DataScheme.TYPE.LINKS_COLOR)) {
                setLinkTextColor(ao.getAttributeLinksColor());
            }
            if(ao.contains(DataScheme.TYPE.TEXT)) {
                setText(ao.getAttributeText());
            }
            if(ao.contains(DataScheme.TYPE.SIZE)) {
                // The size is read as scaled pixels, so a value of 14 gives 14sp and follows the
                // user's font scale.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, ao.getAttributeSize());
            }
            if(ao.contains(DataScheme.TYPE.FONT)) {
                setTypeface(ao.getAttributeFont(ctx));
            }
            if (ao.contains(DataScheme.TYPE.OPACITY)) {
                setAlpha(ao.getAttributeOpacity());
            }

            // Color is the only required attribute; all others are optional.
            DataScheme.TYPE all[] = {DataScheme.TYPE.COLOR};
            view.assertHasAllAttributes(ao, all);
        }
        catch (Exception e) {
            // Failures go to BlockerError.showCritical instead of propagating to the caller.
            BlockerError.showCritical(ctx, e);
        }
    }
}
