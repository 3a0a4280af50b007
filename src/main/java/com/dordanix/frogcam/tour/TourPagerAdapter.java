/*
 * Serves tour pages by index from a list built once in the constructor. The tour type, the
 * country's device kind and the profile's recorder flags decide which pages appear and in what
 * order.
 */
package com.dordanix.frogcam.tour;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.device.api.Country;
import app.device.api.DeviceKind;

import com.dordanix.frogcam.base.api.data.config.AppConfiguration;

import java.util.ArrayList;

public class TourPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    /**
     * Filled only in the constructor; a page's position is its index in this list.
     */
    private ArrayList<TourItemFragment> items = new ArrayList<>();

    public TourPagerAdapter(FragmentManager fm, HardwareType rotation, Country country, AppConfiguration profile) {
        super(fm);

        boolean isNHW2 =
            country.getDeviceKind() == DeviceKind.NON_HARDWARE_2;

        // Example for HW: a NON_HARDWARE_2 country whose profile allows only smartphone recording
        // gets System, Home - Mobile, Pets, Kids, Elderly and Surveillance, which is 6 pages. NHW
        // always gives four fixed pages. Any other type leaves the list empty.
        switch(rotation) {
            case HW:
                items.add(new SystemTourItem());

                // The IP-camera page is skipped for NON_HARDWARE_2 countries even when the profile
                // allows IP recording.
                if(!isNHW2 && profile.getIpCamAsRecorder()) {
                    items.add(new HomeIpCamTourItem());
                }

                if(profile.getSmartphoneAsRecorder()) {
                    items.add(new HomeMobileCamTourItem());
                }

                if(profile.getWebcamAsRecorder()) {
                    items.add(new HomeWebCamTourItem());
                }

                items.add(new PetsTourItem());
                items.add(new KidsTourItem());
                items.add(new ElderlyTourItem());
                items.add(new SurveillanceTourItem());

                break;

            case NHW:
                items.add(new ProtectTourPage());
                items.add(new SecurityCameraTourPage());
                items.add(new SeeLiveTourPage());
                items.add(new NotificationsTourPage());

                break;

            default:
                break;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int index) {
        // Returns the same stored instance on every call rather than a new fragment.
        return items.get(index);
    }
}
