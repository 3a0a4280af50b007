/*
 * Builds the system tour page. Its title and its layout both depend on the default country's
 * device kind, and the layout also depends on the profile's IP-camera recorder flag.
 */
package com.dordanix.frogcam.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.device.api.Country;
import app.device.api.DeviceKind;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.UserSession;

public class SystemTourItem
    extends TourItemFragment {

    @Override
    public String getTitle() {
        UserSession session = UserSession.getInstance();
        Country country = session.getDefaultCountry();

        boolean isHW = country.getDeviceKind() == DeviceKind.HARDWARE;
        // Only HARDWARE is tested, so NON_HARDWARE and NON_HARDWARE_2 both give "System - NHW".
        // The title can therefore differ from the chosen layout, for example for HARDWARE without
        // IP recording.
        return isHW ? "System - HW" : "System - NHW";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrogCamApplication.getAppContext();
        UserSession session = UserSession.getInstance();
        Country country = session.getDefaultCountry();
        boolean isHW = country.getDeviceKind() == DeviceKind.HARDWARE;
        boolean isNHW = country.getDeviceKind() == DeviceKind.NON_HARDWARE;

        View rootView;

        // Only HARDWARE with IP recording allowed gets the layout that holds the extra label,
        // whose text comes from the skin resolver; every other case gets the nhw2 layout with no
        // changes.
        if(isHW && session.getProfile().getIpCamAsRecorder()) {
            rootView = inflater.inflate(AppLayoutIds.tour_item_system_nhw, container, false);
            TextView evvoToLeftTextView =
                (TextView)rootView.findViewById(ViewIds.tour_system_text_evvoto_left);

            evvoToLeftTextView.setText(SkinStringResolver.getInstance().resolveResId(
                FrogCamApplication.getAppContext(), StringResources.tour_system_smartfrogcam));
        } else {
            rootView = inflater.inflate(AppLayoutIds.tour_item_system_nhw2, container, false);
        }

        return rootView;
    }
}
