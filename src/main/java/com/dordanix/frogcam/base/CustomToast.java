/*
 * Builds a toast whose view is inflated from a caller-given layout, with the given duration. If
 * that layout holds a view with the toast_text id, the given text goes there; the three-argument
 * constructor passes null text.
 */
package com.dordanix.frogcam.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.drawable.ViewIds;

/**
 * Common custom toast view.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context, int layout, int duration) {
        this(context, layout, null, duration);
    }

    public CustomToast(Context context, int layout, String text, int duration) {
        super(context);
        setDuration(duration);

        View view = LayoutInflater.from(context).inflate(layout, null);

        TextView tv = (TextView) view.findViewById(ViewIds.toast_text);
        if (tv != null) {
            tv.setText(text);
        }
        setView(view);
    }
}
