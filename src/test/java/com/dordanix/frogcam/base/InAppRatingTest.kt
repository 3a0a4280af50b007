package com.dordanix.frogcam.base

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.drawable.FrogCamApplication
import com.dordanix.frogcam.device.DevicesActivity
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each start of a signed-in user counts towards the in-app rating prompt of this user and app version, which the camera list shows at the sixth:
 * liking and rating the app opens the store and ends the prompts; declining asks again after six more starts.
 * A return to the app counts as a start. */
@RunWith(RobolectricTestRunner::class)
class InAppRatingTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    private lateinit var key: String

    /** The sixth start of this user's: the camera list shows the prompt's first question. */
    private fun sixthStart(): SharedPreferences {
        key = "${host.signedIn("ben@example.com")}_2.19.0"
        val prefs = FrogCamApplication.getAppContext().getSharedPreferences("IN_APP_RATING_FLOW_SHARED_PREFS", Context.MODE_PRIVATE)
        prefs.edit().putInt("INAPPRATING_STARTUP_COUNT_$key", 5).commit()
        host.launch()
        val main = host.until(DevicesActivity::class.java) as DevicesActivity
        assertEquals(6, prefs.getInt("INAPPRATING_STARTUP_COUNT_$key", 0))
        assertNotNull(main.supportFragmentManager.findFragmentByTag("IN_APP_RATING_DIALOG"))
        return prefs
    }

    @Test
    fun likingAndRatingTheAppOpensTheStoreAndEndsThePrompts() {
        val prefs = sixthStart()
        host.act("click=positiveButton")
        host.act("click=positiveButton")
        assertEquals("NOT_REMIND_AGAIN", prefs.getString("INAPPRATING_CURRENT_STATE_$key", null))
        val store = host.handedOver.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("market://details?id=com.dordanix.frogcam", store.dataString)
    }

    @Test
    fun decliningStartsTheCountAgainWithSixMoreStarts() {
        val prefs = sixthStart()
        host.act("click=negativeButton")
        host.act("click=negativeButton") // no feedback either
        assertEquals("REMIND_AGAIN", prefs.getString("INAPPRATING_CURRENT_STATE_$key", null))
        assertEquals(0, prefs.getInt("INAPPRATING_STARTUP_COUNT_$key", -1))
        assertEquals(12, prefs.getInt("INAPPRATING_STARTUP_RETRY_COUNT_$key", 0))
    }

    @Test
    fun aReturnToTheAppCountsAStart() {
        val key = "INAPPRATING_STARTUP_COUNT_${host.signedIn("ben@example.com")}_2.19.0"
        host.launch()
        host.until(DevicesActivity::class.java)
        val prefs = FrogCamApplication.getAppContext().getSharedPreferences("IN_APP_RATING_FLOW_SHARED_PREFS", Context.MODE_PRIVATE)
        assertEquals(1, prefs.getInt(key, 0))
        host.leaveAndReturn()
        assertEquals(2, prefs.getInt(key, 0))
    }
}
