/*
 * Tour page for the home smartphone-camera use case; it shows its static layout unchanged by
 * session state.
 */
package com.dordanix.frogcam.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drawable.AppLayoutIds;

public class HomeMobileCamTourItem
    extends TourItemFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment framework.
        return inflater.inflate(AppLayoutIds.tour_item_homemobilecam, container, false);
    }

    @Override
    public String getTitle() {
        return "Home - Mobile";
    }
}
