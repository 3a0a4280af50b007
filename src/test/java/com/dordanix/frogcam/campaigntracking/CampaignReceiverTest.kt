package com.dordanix.frogcam.campaigntracking

import android.content.Intent
import android.os.Looper
import com.dordanix.frogcam.base.UserSession
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Play store's install referrer broadcast reaches the app's receiver, which keeps the campaign for the sign-up. */
@RunWith(RobolectricTestRunner::class)
class CampaignReceiverTest {

    @Test
    fun theInstallReferrerBroadcastKeepsTheCampaign() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
                .putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_campaign=spring"))
        shadowOf(Looper.getMainLooper()).idle()
        val campaign = UserSession.getInstance().settings
        assertEquals("google", campaign.getUtmSource())
        assertEquals("spring", campaign.getUtmCampaign())
    }
}
