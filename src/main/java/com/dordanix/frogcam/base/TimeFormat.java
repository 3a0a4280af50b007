/*
 * Formats a millisecond duration as whole seconds through a localized string, for example 2500
 * giving 2.
 */
package com.dordanix.frogcam.base;

import android.content.Context;

import app.drawable.StringResources;

public class TimeFormat {
    public static String formatSeconds(Context context, long milliseconds){
        int secondsLeft = (int) milliseconds/1000;
        return String.format(context.getString(StringResources.events_seconds), secondsLeft);
    }
}
