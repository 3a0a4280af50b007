/*
 * Receives install referrer broadcasts: after the base analytics receiver handles the intent, a
 * non-empty "referrer" extra is parsed into UTM parameters, stored in the user session settings
 * and passed to the application's campaign tracking.
 */
package com.dordanix.frogcam.campaigntracking;

import android.content.Context;
import android.content.Intent;

import app.arch.binding.campaign.UtmParameters;
import app.drawable.FrogCamApplication;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.common.base.Strings;
import com.dordanix.frogcam.base.UserSession;

public class CampaignReceiver extends CampaignTrackingReceiver {
  @Override
  public void onReceive(final Context context, final Intent intent) {
    super.onReceive(context, intent);
    final String referrer = intent.getExtras().getString("referrer");

    // A null or empty referrer leaves the session settings and campaign tracking untouched.
    if (!Strings.isNullOrEmpty(referrer)) {
      final UtmParameters params = new UtmParameters(referrer);
      UserSession.getInstance().setSettings(params);
      final FrogCamApplication application = (FrogCamApplication) context.getApplicationContext();
      application.trackCampaign(referrer);
    }
  }
}
