package com.dordanix.frogcam.shop;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.drawable.StringResources;

/**
 * The purchase screen the device settings open to upgrade the video quality (the skin's paywall activity):
 * it shows the offer, monthly or yearly; nothing is bought here, so the subscription stays as it is.
 */
public class PaywallActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources.devicesettings_stream_quality_title);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        for (int text : new int[] {StringResources.devicesettings_stream_quality_title,
                StringResources.devicesettings_stream_quality_description,
                StringResources.native_shop_subscription_month_title,
                StringResources.native_shop_subscription_year_title}) {
            TextView view = new TextView(this);
            view.setText(text);
            layout.addView(view);
        }
        setContentView(layout);
    }
}
