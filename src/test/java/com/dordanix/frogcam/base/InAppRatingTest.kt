package com.dordanix.frogcam.base

import android.content.Context
import app.drawable.FrogCamApplication
import app.features.auth.GetUserTokenUseCase
import com.dordanix.frogcam.device.DevicesActivity
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.standalone.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

/** Each start of a signed-in user counts towards the in-app rating prompt of this user and app version. */
@RunWith(RobolectricTestRunner::class)
class InAppRatingTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun aStartIsCountedForTheRatingPrompt() {
        val uuid = host.backend.addUser("ben@example.com", "Secret123")
        host.backend.acceptLegalDocuments("ben@example.com")
        val token = KoinJavaComponent.get(GetUserTokenUseCase::class.java).login("ben@example.com", "Secret123", "device").blockingGet()
        FrogCamApplication.getSecureTokenStore().saveUserToken(token).blockingAwait()
        var main = host.launch()
        repeat(10) { if (main !is DevicesActivity) main = host.settle() } // the start checks run in the background
        assertEquals(DevicesActivity::class.java, main.javaClass)
        val prefs = main.getSharedPreferences("IN_APP_RATING_FLOW_SHARED_PREFS", Context.MODE_PRIVATE)
        assertEquals(1, prefs.getInt("INAPPRATING_STARTUP_COUNT_${uuid}_2.19.0", 0))
    }
}
