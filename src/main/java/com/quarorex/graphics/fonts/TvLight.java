/*
 * TextView rendering its text in anti-aliased, subpixel-positioned sans-serif-light. The three
 * constructors pass through to TextView, then call init unless isInEditMode is true.
 */
package com.quarorex.graphics.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TvLight extends TextView {
    public TvLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()){
            init();
        }

    }
    public TvLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            init();
        }
    }
    public TvLight(Context context) {
        super(context);
        if(!isInEditMode()){
            init();
        }
    }


    public void init() {

        // The two rendering flags are OR-ed onto whatever flags the paint already has.
        int flags = this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
        this.setPaintFlags(flags);

        Typeface tf=Typeface.create("sans-serif-light", Typeface.NORMAL);
        setTypeface(tf,Typeface.NORMAL);
    }
}
