/*
 * Helpers for app-store links: a path-segment check on URI strings, and the store URI to open,
 * taken from app configuration with a market fallback.
 */
package com.dordanix.frogcam.base.utilities;

import android.content.Context;
import android.net.Uri;

import com.google.common.base.Strings;

import com.dordanix.frogcam.base.api.data.config.AppConfiguration;

public class StoreLinkUtils {
    public static boolean containsPathSegment(String uri, String segment) {
        if (Strings.isNullOrEmpty(segment)) {
            return false;
        }
        if (Strings.isNullOrEmpty(uri)) {
            return false;
        }
        return uri.indexOf("/" + segment) >= 0;
    }

    public static Uri buildStoreUri(Context context, AppConfiguration appConfig) {
        // The fallback is used whenever the configuration, its links or its Android link is
        // missing or empty.
        String defaultUriString = "market://details?id=" + context.getPackageName();
        return Uri.parse(appConfig != null
                && appConfig.getAppLinks() != null
                && !Strings.isNullOrEmpty(appConfig.getAppLinks().getAndroidAppLink())
                ? appConfig.getAppLinks().getAndroidAppLink()
                : defaultUriString);
    }
}
