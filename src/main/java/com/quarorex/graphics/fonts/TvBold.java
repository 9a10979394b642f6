/*
 * TextView showing its text in bold sans-serif with anti-aliasing and subpixel positioning. Each
 * constructor calls init after super unless running in the layout editor.
 */
package com.quarorex.graphics.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TvBold extends TextView {
    public TvBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()){
            init();
        }

    }
    public TvBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            init();
        }
    }
    public TvBold(Context context) {
        super(context);
        if(!isInEditMode()){
            init();
        }
    }


    public void init() {

        int flags = this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
        this.setPaintFlags(flags);

        Typeface tf=Typeface.create("sans-serif", Typeface.BOLD);
        // Passing BOLD again lets TextView fake the weight if the created typeface lacks a bold
        // face.
        setTypeface(tf,Typeface.BOLD);
    }
}
