/*
 * Reads the menu width percentage, which is stored as a float value among the dimension resources.
 */
package com.dordanix.frogcam.base.utilities;

import android.content.res.Resources;
import android.util.TypedValue;

import com.dordanix.frogcam.R;

public class MenuWidthResolver {

    private Resources resources;

    public MenuWidthResolver(Resources resources) {
        this.resources = resources;
    }

    protected float readFloatResource(int resId) {
        TypedValue value = new TypedValue();
        // Passing true follows resource references, and getFloat expects the resolved value to be
        // stored as a float.
        resources.getValue(resId, value, true);
        return value.getFloat();
    }

    public float getMenuWidthPercentage() {
        return readFloatResource(R.dimen.menu_width_percentage);
    }

}
