/*
 * EditText that, except in the layout editor's preview, renders its text anti-aliased and
 * subpixel-positioned in sans-serif-light. Each of the three constructors calls init after the
 * EditText constructor.
 */
package com.quarorex.graphics.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class ETLight extends EditText {
    public ETLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()){
            init();
        }

    }
    public ETLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            init();
        }
    }
    public ETLight(Context context) {
        super(context);
        if(!isInEditMode()){
            init();
        }
    }


    void init() {

        // The existing paint flags are kept; the two rendering flags are added to them.
        int flags = this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
        this.setPaintFlags(flags);

        Typeface tf=Typeface.create("sans-serif-light", Typeface.NORMAL);
        setTypeface(tf,Typeface.NORMAL);
    }
}
