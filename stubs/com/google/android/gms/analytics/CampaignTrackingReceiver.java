// Stand-in for Play services Analytics' CampaignTrackingReceiver (play-services-analytics, whose -impl no registry
// serves): the INSTALL_REFERRER receiver base class; it logs the referrer instead of sending it to Analytics.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CampaignTrackingReceiver", "referrer: " + intent.getStringExtra("referrer"));
    }
}
