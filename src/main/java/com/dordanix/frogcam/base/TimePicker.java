/*
 * TimePicker that recolors the divider lines of its hour, minute and AM/PM number pickers at
 * construction, using the base_time_picker_divider color. The pickers are found by the platform's
 * internal ids. Each divider is replaced through reflection on NumberPicker's private
 * mSelectionDivider field, and failures are logged rather than thrown.
 */
package com.dordanix.frogcam.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

import app.drawable.ColorIds;

public class TimePicker extends android.widget.TimePicker {

    public TimePicker(Context context) {
        super(context);

        // Runs after the superclass has built its child pickers, so they can be found by id.
        setDividerColor(getResources().getColor(ColorIds.base_time_picker_divider));
    }

    private void applyDividerColor(NumberPicker picker, int color) {
        try {
            final Field[] numberPickerFields = NumberPicker.class.getDeclaredFields();
            for(Field f : numberPickerFields) {
                // Each matching field gets a new ColorDrawable of the given color; a picker with
                // no such field is left unchanged.
                if (f.getName().equals("mSelectionDivider")) {
                    f.setAccessible(true);

                    final Drawable colorDrawable = new ColorDrawable(color);
                    f.set(picker, colorDrawable);
                }
            }
        } catch (Exception e) {
            Log.e(TimePicker.class.getCanonicalName(), e.getMessage());
        }
    }

    public void setDividerColor(int color) {
        try {
            // A missing picker comes back null. Setting a field on a null target throws inside
            // applyDividerColor, which catches and logs it, so the remaining pickers are still
            // tried.
            final NumberPicker hourPicker = findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"));
            applyDividerColor(hourPicker, color);

            final NumberPicker minutePicker = findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            applyDividerColor(minutePicker, color);

            final NumberPicker amPmPicker = findViewById(Resources.getSystem().getIdentifier("amPm", "id", "android"));
            applyDividerColor(amPmPicker, color);
        } catch (Exception e) {
            Log.e(TimePicker.class.getCanonicalName(), e.getMessage());
        }
    }

    public TimePicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setDividerColor(getResources().getColor(ColorIds.base_time_picker_divider));
    }

    public TimePicker(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        setDividerColor(getResources().getColor(ColorIds.base_time_picker_divider));
    }
}
