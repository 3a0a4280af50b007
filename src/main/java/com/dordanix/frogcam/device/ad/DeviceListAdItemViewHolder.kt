/*
 * Holds the views of one ad row; every field may be null. `DeviceListAdItem` toggles their
 * visibility and binds ad content to them, skipping any field left null.
 */
package com.dordanix.frogcam.device.ad

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.dordanix.frogcam.base.Button
import com.dordanix.frogcam.base.TextView
import com.dordanix.frogcam.base.ui.ViewHolderBase

class DeviceListAdItemViewHolder : ViewHolderBase() {
    var mediaView: com.facebook.ads.MediaView? = null
    var advertiserName: TextView? = null
    var sponsoredText: TextView? = null
    var adOptionsContainer: LinearLayout? = null
    var coverMedia: com.facebook.ads.MediaView? = null
    var socialContext: TextView? = null
    var bodyText: TextView? = null
    var callToActionButton: Button? = null
    /**
     * Hiding this root view hides the whole row when an ad fails.
     */
    var adView: View? = null
    var progressBar: ProgressBar? = null
}
