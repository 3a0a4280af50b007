/*
 * AppCompatSeekBar subclass whose three constructors pass their arguments straight to the
 * superclass and add no behaviour.
 */
package com.dordanix.frogcam.base;

import android.content.Context;
import android.util.AttributeSet;

public class SeekBar extends androidx.appcompat.widget.AppCompatSeekBar {

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet set) {
        super(context, set);
    }

    public SeekBar(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }
}
