/*
 * Sets the AdView's listener at construction. A load failure hides the banner, reports a failure
 * event and asks for a new ad, and a successful load shows the banner again. Clicks are only
 * reported. No ad is requested until refresh is called.
 */
package app.advertising

import android.view.View
import app.drawable.FrogCamApplication
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class BannerAdModel (
        val bannerView: AdView,
        val tracker: EventDispatcher = FrogCamApplication.getInstance().eventDispatcher){

    init {
        bannerView.adListener = object : AdListener() {

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                bannerView.visibility = View.GONE
                val event = EventBuilder().eventForBannerAdEventFailed()
                tracker.report(event)

                // Each failure starts another load right away, so the hide, report and retry steps
                // repeat until a load succeeds.
                refresh()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                bannerView.visibility = View.VISIBLE
                val event = EventBuilder().eventForBannerAdEventLoaded()
                tracker.report(event)
            }

            override fun onAdClicked() {
                super.onAdClicked()
                val event = EventBuilder().eventForBannerAdEventClicked()
                tracker.report(event)
            }
        }
    }

    fun refresh(){
        val adRequest = AdRequest.Builder().build()
        bannerView.loadAd(adRequest)
    }
}
