package com.dordanix.frogcam.base

import android.content.Context
import app.drawable.FrogCamApplication
import com.dordanix.frogcam.device.DevicesActivity
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each start of a signed-in user counts towards the in-app rating prompt of this user and app version, which the camera list shows at the sixth. */
@RunWith(RobolectricTestRunner::class)
class InAppRatingTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun theSixthCountedStartShowsTheRatingPromptOnTheCameraList() {
        val uuid = host.signedIn("ben@example.com")
        val prefs = FrogCamApplication.getAppContext().getSharedPreferences("IN_APP_RATING_FLOW_SHARED_PREFS", Context.MODE_PRIVATE)
        prefs.edit().putInt("INAPPRATING_STARTUP_COUNT_${uuid}_2.19.0", 5).commit()
        host.launch()
        val main = host.until(DevicesActivity::class.java) as DevicesActivity
        assertEquals(6, prefs.getInt("INAPPRATING_STARTUP_COUNT_${uuid}_2.19.0", 0))
        assertNotNull(main.supportFragmentManager.findFragmentByTag("IN_APP_RATING_DIALOG"))
    }
}
