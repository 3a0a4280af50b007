package com.dordanix.frogcam.campaigntracking

import android.content.Intent
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Play store's install referrer broadcast reaches the app's receiver, whose campaign a sign-up sends as its origin. */
@RunWith(RobolectricTestRunner::class)
class CampaignReceiverTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun theInstallReferrersCampaignIsTheOriginOfTheNewAccount() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
                .putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_campaign=spring"))
        host.launch()
        host.act("click=button_register")
        host.act("type=email_text:gina@example.com")
        host.act("type=email_confirm_text:gina@example.com")
        host.act("type=password_text:Secret123")
        host.act("click=country_row")
        host.clickItem("countries_list", "Germany")
        host.act("click=create_user_button")
        val campaign = host.backend.origin("gina@example.com").asJsonObject["campaign"].asJsonObject
        assertEquals("google", campaign["utmSource"].asString)
        assertEquals("spring", campaign["utmCampaign"].asString)
    }
}
