/*
 * Builds the kids use-case tour page. It inflates the layout and picks which of the hint,
 * IP-camera image and mobile-camera image are visible from the default country's device kind and
 * the profile's IP-camera recorder setting.
 */
package com.dordanix.frogcam.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.api.Country;
import app.device.api.DeviceKind;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.UserSession;

public class KidsTourItem extends TourItemFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrogCamApplication.getAppContext();
        UserSession session = UserSession.getInstance();

        Country country = session.getDefaultCountry();
        boolean isHW = country.getDeviceKind() == DeviceKind.HARDWARE;
        boolean isNHW = country.getDeviceKind() == DeviceKind.NON_HARDWARE;
        boolean isNHW2 = country.getDeviceKind() == DeviceKind.NON_HARDWARE_2;

        View rootView = inflater.inflate(AppLayoutIds.tour_item_kids, container, false);
        TextView hintView = (com.dordanix.frogcam.base.TextView)rootView.findViewById(ViewIds.tour_text_hint);
        ImageView ipImageView = (ImageView)rootView.findViewById(ViewIds.tour_image_ipcam_left);
        ImageView mobileImageView = (ImageView)rootView.findViewById(ViewIds.tour_image_mobilecam_left);

        // Unlike the other use-case pages, HARDWARE alone selects the IP-camera view here,
        // whatever the profile's recorder setting. NON_HARDWARE needs IP recording enabled, and
        // NON_HARDWARE_2 always shows the smartphone hint. A NON_HARDWARE country without IP
        // recording matches no branch and keeps the layout defaults.
        if(isHW) {
            hintView.setVisibility(View.INVISIBLE);
            ipImageView.setVisibility(View.VISIBLE);
            mobileImageView.setVisibility(View.INVISIBLE);
        } else if(isNHW && session.getProfile().getIpCamAsRecorder()) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(StringResources.tour_availability);

            ipImageView.setVisibility(View.VISIBLE);
            mobileImageView.setVisibility(View.INVISIBLE);
        } else if(isNHW2) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(StringResources.tour_smartphonecam);

            ipImageView.setVisibility(View.INVISIBLE);
            mobileImageView.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public String getTitle() {
        // Sent as the page name in swipe tracking events.
        return "Kids";
    }
}
