// Stand-in for the Zmodo SmartLink Wi-Fi pairing library (com.zmodo.wifi.SmartLinkAPI, a vendor SDK with native code
// that no registry serves). The real one sends the home network's name and password over the air to a camera that
// is not yet on the network; here a session only keeps its state: it has to be started before it runs, a network
// name is required, and stopping and clearing up end it. 0 means success, as the callers check.
package com.zmodo.wifi;

import android.util.Log;

public class SmartLinkAPI {
    private static final String TAG = "SmartLinkAPI";
    private static boolean started;
    private static boolean running;

    public static synchronized int SmartLinkStartup() {
        if (started) {
            return -1;
        }
        started = true;
        return 0;
    }

    public static synchronized int SmartLinkRun(String ssid, String password, int mode) {
        if (!started || running || ssid == null || ssid.isEmpty() || password == null) {
            return -1;
        }
        running = true;
        Log.i(TAG, "sending credentials of network " + ssid + " (mode " + mode + ")");
        return 0;
    }

    public static synchronized void SmartLinkStop() {
        running = false;
    }

    public static synchronized void SmartLinkClearup() {
        running = false;
        started = false;
    }
}
