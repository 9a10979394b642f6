package com.quarorex.graphics.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Button like BtBUtton that draws its text in the regular (book weight) sans-serif family.
 */
public class BtGothamBook extends BtBUtton {
    public BtGothamBook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void init() {
        super.init();
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL), Typeface.NORMAL);
    }
}
