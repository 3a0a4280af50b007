/*
 * Answers camera-availability questions from package-manager features and the reported camera
 * count.
 */
package com.dordanix.frogcam.base.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class CameraUtils {
    public static boolean hasCamera(Context context) {
        boolean hasCamera = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // A lone camera that is the front one does not count, so hasCamera means a non-front
        // camera is present.
        if (hasFrontCamera(context) && Camera.getNumberOfCameras() == 1) {

            hasCamera = false;
        }
        return hasCamera;
    }

    /**
     * The context is unused; only the camera count decides.
     */
    public static boolean hasAnyCamera(Context context) {
        return Camera.getNumberOfCameras() > 0;
    }

    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

}
