/*
 * Counts app launches in private preferences, keeping a lifetime total and a separate total for
 * the current app version.
 */
package com.dordanix.frogcam.base.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStartCounter {

    private static final String prefsName = "c";

    public static final void incrementStarts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The version fills %s, so version 2.3 gives the key com.dordanix.frogcam.app.2.3.starts,
        // and each new version starts counting from zero.
        String appKey = String.format(KEY_FORMAT_STARTS_FOR_APP, BuildConfigUtils.getAppVersion(context));
        // Both counts are read before either is written, then saved in one synchronous commit.
        // Missing keys read as 0, so the first launch stores 1 and 1.
        int starts = getStarts(context) + 1;
        int startsForApp = getStartsForApp(context) + 1;
        editor.putInt(KEY_STARTS, starts);
        editor.putInt(appKey, startsForApp);

        editor.commit();
    }

    public static final int getStarts(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(KEY_STARTS, 0);
    }

    public static final int getStartsForApp(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getInt(String.format(KEY_FORMAT_STARTS_FOR_APP, BuildConfigUtils.getAppVersion(context)), 0);
    }

    private static final String KEY_STARTS = "com.dordanix.frogcam.app.starts";
    private static final String KEY_FORMAT_STARTS_FOR_APP = "com.dordanix.frogcam.app.%s.starts";

}
