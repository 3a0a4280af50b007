/*
 * Builds the home IP-camera tour page. It hides the hint only for a HARDWARE country whose profile
 * allows an IP camera as recorder, and shows the availability hint in every other case.
 */
package com.dordanix.frogcam.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.device.api.Country;
import app.device.api.DeviceKind;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.UserSession;

public class HomeIpCamTourItem
    extends TourItemFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrogCamApplication.getAppContext();

        UserSession session = UserSession.getInstance();
        Country country = session.getDefaultCountry();

        boolean hw = (country.getDeviceKind() == DeviceKind.HARDWARE);

        View rootView = inflater.inflate(AppLayoutIds.tour_item_homeipcam, container, false);
        TextView hintView = (com.dordanix.frogcam.base.TextView)rootView.findViewById(ViewIds.tour_text_hint);

        // Every device kind is covered: for example, a NON_HARDWARE_2 country, or a HARDWARE one
        // without IP recording, falls to the else branch and shows the hint.
        if(hw && session.getProfile().getIpCamAsRecorder()) {
            hintView.setVisibility(View.INVISIBLE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(StringResources.tour_availability);
        }

        return rootView;
    }

    @Override
    public String getTitle() {
        // Reported as this page's name in swipe tracking events.
        return "Home - IP";
    }
}
