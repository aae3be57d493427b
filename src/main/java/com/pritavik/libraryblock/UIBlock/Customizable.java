package com.pritavik.libraryblock.UIBlock;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Interface for every view you want to have <b><u>possibility</u></b> to customize and/or instant customize.
 * <p>
 * <b>Note</b> implementing this you allow to do library override of selected parameters of view.
 * In other words: you are open for customization.
 *
 * @see ScreenBuilder
 * @see CustomizableImageView
 * @see CustomizableTextView
 */
public interface Customizable {

    /**
     * Do customization of view using AttributeSet
     *
     * @see Customizable
     */
    void instant_customization_if_needed(final Context ctx, final @Nullable AttributeSet attrs);

    void customize(final Context ctx);

    void customize(final Context ctx, final String alt_styles_path);
}
