/*
 * TextView that switches its text to anti-aliased, subpixel-positioned sans-serif-light. Every
 * constructor calls the public init after super, except when isInEditMode reports a layout-editor
 * preview.
 */
package com.quarorex.graphics.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TVButtons extends TextView {
    public TVButtons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()){
            init();
        }

    }
    public TVButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            init();
        }
    }
    public TVButtons(Context context) {
        super(context);
        if(!isInEditMode()){
            init();
        }
    }


    public void init() {

        // Combining with getPaintFlags preserves flags such as underline that were set earlier.
        int flags = this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
        this.setPaintFlags(flags);

        Typeface tf=Typeface.create("sans-serif-light", Typeface.NORMAL);
        setTypeface(tf,Typeface.NORMAL);
    }
}
