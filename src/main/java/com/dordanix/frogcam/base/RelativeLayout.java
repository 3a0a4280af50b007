/*
 * RelativeLayout whose every constructor calls loadAnimations, a protected hook that loads the
 * fade-in and fade-out animation resources.
 */
package com.dordanix.frogcam.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import app.drawable.AnimIds;

public class RelativeLayout extends android.widget.RelativeLayout {

    public RelativeLayout(Context context) {
        super(context);

        loadAnimations(context);
    }

    protected void loadAnimations(Context context) {
        AnimationUtils.loadAnimation(context, AnimIds.fade_in);
        AnimationUtils.loadAnimation(context, AnimIds.fade_out);
    }

    public RelativeLayout(Context context, AttributeSet set) {
        super(context, set);

        loadAnimations(context);
    }

    public RelativeLayout(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);

        loadAnimations(context);
    }
}
