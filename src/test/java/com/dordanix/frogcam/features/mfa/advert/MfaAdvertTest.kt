package com.dordanix.frogcam.features.mfa.advert

import app.features.auth.GetUserTokenUseCase
import com.dordanix.frogcam.device.DevicesActivity
import com.evvoto.businesslogic.api.CloudException
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.standalone.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J6: the MFA advert, which the app's start shows a signed-in user with MFA off who has not seen it yet. */
@RunWith(RobolectricTestRunner::class)
class MfaAdvertTest {

    private val host = Start.Host()
    private val phone = "+49 170 1234567"

    @After
    fun stop() = host.backend.stop()

    private fun login() = KoinJavaComponent.get(GetUserTokenUseCase::class.java).login("mia@example.com", "Secret123", "device").blockingGet()

    /** A signed-in user with MFA off starts the app and sees the advert (Host.signedIn records it as seen: the record goes). */
    private fun startWithAdvert() {
        val uuid = host.signedIn("mia@example.com")
        RuntimeEnvironment.getApplication().getSharedPreferences("mfa_advert", 0).edit().remove(uuid).commit()
        host.launch()
        host.await("skipButton")
    }

    @Test
    fun activateFromTheAdvertThenOnToTheCameraList() {
        startWithAdvert()
        host.act("click=activateButton")
        host.await("phoneTextView")
        host.act("type=phoneTextView:$phone")
        host.act("click=activateButton")
        host.await("codeTextView")
        host.act("type=codeTextView:" + host.backend.smsCode(phone))
        host.act("click=verifyButton")
        assertEquals(DevicesActivity::class.java, host.until(DevicesActivity::class.java).javaClass)
        assertEquals("mfa_required", (runCatching { login() }.exceptionOrNull() as CloudException).failure?.code)
    }

    @Test
    fun notNowGoesOnToTheCameraListAndTheNextStartSkipsTheAdvert() {
        startWithAdvert()
        assertTrue(Start.Host.describe(host.current()).contains("Button #skipButton \"Not now\""))
        host.act("click=skipButton")
        assertEquals(DevicesActivity::class.java, host.until(DevicesActivity::class.java).javaClass)
        login()
        host.launch()
        assertEquals(DevicesActivity::class.java, host.until(DevicesActivity::class.java).javaClass)
    }
}
