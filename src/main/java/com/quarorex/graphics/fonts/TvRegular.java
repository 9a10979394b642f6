/*
 * TextView rendering its text in regular-weight sans-serif with anti-aliasing and subpixel text.
 * Each constructor runs init after the TextView constructor, except in layout-editor previews.
 */
package com.quarorex.graphics.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TvRegular extends TextView {
    public TvRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()){
            init();
        }

    }
    public TvRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            init();
        }
    }
    public TvRegular(Context context) {
        super(context);
        if(!isInEditMode()){
            init();
        }
    }


    public void init() {

        // Existing flags survive; only the anti-alias and subpixel bits are added.
        int flags = this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
        this.setPaintFlags(flags);

        Typeface tf=Typeface.create("sans-serif", Typeface.NORMAL);
        setTypeface(tf,Typeface.NORMAL);
    }
}
