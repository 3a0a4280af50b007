package frogcam;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's Google Play services app (a device part, a plain stand-in): Robolectric's device has none installed, so
 * this device reports them present and current, as a phone with the Play Store does (robolectric.properties).
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesDevice {

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
