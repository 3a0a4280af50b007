/*
 * Keeps one native ad slot in the device list in step with its views. A `NativeAd` is built from a
 * placement id, and `refreshAd` attaches a listener and, when needed, starts a load. The listener
 * callbacks move `status` through `setStatus`, which shows or hides parts of `viewHolder`, and
 * `populateViews` binds the ad's text and clickable views. `viewHolder` should be set before
 * `refreshAd`; while it is null only `status` changes.
 */
package com.dordanix.frogcam.device.ad

import android.content.Context
import android.view.View
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import app.drawable.FrogCamApplication
import app.drawable.ServiceKeys
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.dordanix.frogcam.base.utilities.BuildConfigUtils
import com.dordanix.frogcam.base.utilities.DistributionChannel
import com.dordanix.frogcam.device.DeviceObserver
import java.util.Random

class DeviceListAdItem(
    private val context: Context,
    private val tracker: EventDispatcher = FrogCamApplication.getInstance().eventDispatcher,
    private val secrets: ServiceKeys = FrogCamApplication.getInstance().serviceKeys,
    private val buildConfigUtils: BuildConfigUtils = BuildConfigUtils.getInstance(),
    var viewHolder: DeviceListAdItemViewHolder? = null
) : DeviceObserver {

    private val placementIds = arrayOf(
        "VID_HD_16_9_46S_APP_INSTALL",
        "VID_HD_16_9_46S_LINK",
        "VID_HD_16_9_15S_APP_INSTALL",
        "VID_HD_16_9_15S_LINK",
        "VID_HD_9_16_39S_APP_INSTALL",
        "VID_HD_9_16_39S_LINK",
        "IMG_16_9_APP_INSTALL",
        "IMG_16_9_LINK",
        "CAROUSEL_IMG_SQUARE_APP_INSTALL",
        "CAROUSEL_IMG_SQUARE_LINK"
    )

    /**
     * This initializer calls `getPlacementId`, which reads `placementIds`, so `placementIds` must
     * stay declared above it or it is still null when the constructor runs.
     */
    private var nativeAd: NativeAd = NativeAd(context, getPlacementId())
    private var status = DeviceListAdItemStatus.UNDEFINED

    /**
     * A missing secondary key becomes the empty string. A store build returns the key alone, and
     * any other build returns an entry picked uniformly from the ten ids, for example
     * "IMG_16_9_LINK#" followed by the key.
     */
    private fun getPlacementId(): String {
        var key = secrets.getSecondaryKey()
        var placementId = ""

        if (key == null) {
            key = ""
        }

        val random = Random()
        val identifier = placementIds[random.nextInt(placementIds.size)]

        // Non-store builds prefix the key with a randomly chosen test ad type
        placementId = if (buildConfigUtils.distributionChannel != DistributionChannel.STORE) {
            "$identifier#$key"
        } else {
            key
        }

        return placementId
    }

    /**
     * ERROR hides the whole `adView`. UNDEFINED and LOADING keep `adView` visible with only the
     * progress bar showing, and READY shows the content and hides the progress bar.
     */
    private fun setStatus(newStatus: DeviceListAdItemStatus) {
        status = newStatus
        viewHolder?.let {
            val visibility = when (newStatus) {
                DeviceListAdItemStatus.ERROR -> View.GONE
                else -> View.VISIBLE
            }
            val viewsVisibility = when (newStatus) {
                DeviceListAdItemStatus.UNDEFINED, DeviceListAdItemStatus.LOADING, DeviceListAdItemStatus.ERROR -> View.GONE
                else -> View.VISIBLE
            }
            val progressbarVisibility = when (newStatus) {
                DeviceListAdItemStatus.UNDEFINED, DeviceListAdItemStatus.LOADING -> View.VISIBLE
                else -> View.GONE
            }
            it.mediaView?.visibility = viewsVisibility
            it.advertiserName?.visibility = viewsVisibility
            it.sponsoredText?.visibility = viewsVisibility
            it.adOptionsContainer?.visibility = viewsVisibility
            it.coverMedia?.visibility = viewsVisibility
            it.socialContext?.visibility = viewsVisibility
            it.bodyText?.visibility = viewsVisibility
            it.callToActionButton?.visibility = viewsVisibility
            it.progressBar?.visibility = progressbarVisibility
            it.adView?.visibility = visibility
        }
    }

    /**
     * This returns without binding if the ad view or either media view is missing, since
     * `registerViewForInteraction` needs all three.
     */
    private fun populateViews(ad: NativeAd) {
        viewHolder?.let {
            val adView = it.adView ?: return
            val coverMedia = it.coverMedia ?: return
            val mediaView = it.mediaView ?: return
            // Earlier registrations are cleared before registering again, because the READY path
            // of `refreshAd` can rebind the same ad.
            ad.unregisterView()
            val adViewOptions = AdOptionsView(context, ad, null)

            // The container is emptied first so that rebinding does not stack a second options
            // view.
            it.adOptionsContainer?.removeAllViews()
            it.adOptionsContainer?.addView(adViewOptions)
            it.advertiserName?.text = ad.advertiserName
            it.bodyText?.text = ad.adBodyText
            it.socialContext?.text = ad.adSocialContext
            it.callToActionButton?.text = ad.adCallToAction
            it.sponsoredText?.text = ad.sponsoredTranslation
            // Only the advertiser name and the call-to-action button take clicks.
            val clickableViews = arrayListOf<View>()
            it.advertiserName?.let { clickableViews.add(it) }
            it.callToActionButton?.let { clickableViews.add(it) }
            ad.registerViewForInteraction(adView, coverMedia, mediaView, clickableViews)
            // This runs after the text binding and overrides the visibility `setStatus` gave the
            // button.
            it.callToActionButton?.visibility = when (ad.hasCallToAction()) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    fun refreshAd() {
        val adLoaded = nativeAd.isAdLoaded
        var adValid = !nativeAd.isAdInvalidated

        // The ad is rebuilt after an error, or when a READY ad is no longer loaded or has been
        // invalidated. Detaching the old listener keeps late callbacks from the discarded ad from
        // changing `status`.
        if (status == DeviceListAdItemStatus.ERROR || (status == DeviceListAdItemStatus.READY && (!adLoaded || !adValid))) {
            nativeAd.setAdListener(null)
            val newPlacementId = getPlacementId()
            nativeAd = NativeAd(context, newPlacementId)
            // Resetting to UNDEFINED makes the `when` below start a fresh load.
            setStatus(DeviceListAdItemStatus.UNDEFINED)
        }

        // The listener is replaced on every call, so only the latest one reports events.
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onAdClicked(ad: Ad?) {
                val event = EventBuilder().eventForNativeAdEventClicked()
                tracker.report(event)
            }

            override fun onLoggingImpression(ad: Ad?) { }

            override fun onAdLoaded(ad: Ad?) {
                val event = EventBuilder().eventForNativeAdEventLoaded()
                tracker.report(event)
                // A callback for any other instance, or for an ad that is not loaded or is
                // invalidated, puts the slot in ERROR. Binding here leaves `status` at LOADING, so
                // the content stays hidden until `onMediaDownloaded`.
                if (nativeAd != ad || !nativeAd.isAdLoaded || nativeAd.isAdInvalidated) {
                    setStatus(DeviceListAdItemStatus.ERROR)
                    return
                }
                populateViews(nativeAd)
            }

            override fun onMediaDownloaded(ad: Ad?) {
                // This callback alone decides READY, which reveals the content, and it reports a
                // failure event only on the ERROR branch.
                val newStatus = when (ad == null || ad.isAdInvalidated) {
                    true -> {
                        val event = EventBuilder().eventForNativeAdEventFailed()
                        tracker.report(event)
                        DeviceListAdItemStatus.ERROR
                    }
                    else -> DeviceListAdItemStatus.READY
                }
                setStatus(newStatus)
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                val event = EventBuilder().eventForNativeAdEventFailed()
                tracker.report(event)
                setStatus(DeviceListAdItemStatus.ERROR)
            }
        })

        // While LOADING nothing is done, and the listener callbacks finish the transition.
        when (status) {
            DeviceListAdItemStatus.UNDEFINED, DeviceListAdItemStatus.ERROR -> {
                setStatus(DeviceListAdItemStatus.LOADING)
                nativeAd.loadAd()
            }
            DeviceListAdItemStatus.READY -> {
                populateViews(nativeAd)
            }
            else -> { }
        }
    }
}
