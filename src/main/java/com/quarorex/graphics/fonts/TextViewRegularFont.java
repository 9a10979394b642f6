/*
 * TextView drawing its text in the plain sans-serif family, anti-aliased and subpixel-positioned.
 * Each constructor calls TextView's constructor and then init, except inside the layout editor
 * where isInEditMode returns true.
 */
package com.quarorex.graphics.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRegularFont extends TextView {
    public TextViewRegularFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()){
            init();
        }

    }
    public TextViewRegularFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            init();
        }
    }
    public TextViewRegularFont(Context context) {
        super(context);
        if(!isInEditMode()){
            init();
        }
    }


    public void init() {

        // OR-ing keeps the view's current paint flags and sets the two rendering ones on top.
        int flags = this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
        this.setPaintFlags(flags);

        Typeface tf=Typeface.create("sans-serif", Typeface.NORMAL);
        setTypeface(tf,Typeface.NORMAL);
    }
}
