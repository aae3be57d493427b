package com.pritavik.chatstories.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that keeps its thumb, since SeekBar.getThumb() is only there from API 16.
 */
public class Api15SeekBar extends SeekBar {

    private Drawable thumb;

    public Api15SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }

    @Override
    public Drawable getThumb() {
        return thumb;
    }
}
