package com.quarorex.graphics.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that draws its text in the regular (book weight) sans-serif family. Every constructor
 * applies the font through init() outside the layout editor.
 */
public class BtGothamBook extends Button {
    public BtGothamBook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout editor preview skips init(), so it shows the default font.
        if(!isInEditMode()){
            init();
        }

    }
    public BtGothamBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            init();
        }
    }
    public BtGothamBook(Context context) {
        super(context);
        if(!isInEditMode()){
            init();
        }
    }


    void init() {

        // OR keeps the flags already set on the paint and only adds smoothing.
        int flags = this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
        this.setPaintFlags(flags);

        Typeface tf=Typeface.create("sans-serif", Typeface.NORMAL);
        setTypeface(tf,Typeface.NORMAL);
    }
}
