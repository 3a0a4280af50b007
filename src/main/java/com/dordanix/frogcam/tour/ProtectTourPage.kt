/*
 * Tour page fragment for the protect step: its view comes from a dedicated layout, and once
 * created the title view gets text looked up through SkinStringResolver. The label from getTitle
 * is a plain literal instead.
 */
package com.dordanix.frogcam.tour

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.drawable.AppLayoutIds
import app.drawable.FrogCamApplication
import app.drawable.StringResources
import app.drawable.ViewIds
import com.dordanix.frogcam.base.SkinStringResolver
import com.dordanix.frogcam.base.TextView

class ProtectTourPage : TourItemFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Returns a detached view; since attachToRoot is false, attaching it to container is left
        // to the fragment manager.
        return inflater.inflate(AppLayoutIds.tour_item_protect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val stringResolver = SkinStringResolver.getInstance()

        val titleText = view.findViewById<TextView>(ViewIds.titleTextView)
        titleText.text = stringResolver.resolveResId(FrogCamApplication.getAppContext(), StringResources.tour_protect_title)
    }

    override fun getTitle(): String {
        // Not taken from StringResources, unlike the on-screen title.
        return "Protect"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
