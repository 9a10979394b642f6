// Stand-in for net.simonvt.datepicker.DatePicker (the simonvt backported date picker, not served
// by any repository), outside code that can't be had here. android.widget.DatePicker does the
// same work: setCalendarViewShown, setMinDate and the getters are inherited.
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
