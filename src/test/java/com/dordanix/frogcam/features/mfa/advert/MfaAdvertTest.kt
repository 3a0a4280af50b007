package com.dordanix.frogcam.features.mfa.advert

import app.drawable.ViewIds
import app.features.auth.GetUserTokenUseCase
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.device.DevicesActivity
import com.evvoto.businesslogic.api.CloudException
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.standalone.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

/**
 * J6: the MFA advert. Nothing in the first commit opens it, so it is shown in the camera list's content container (where
 * its navigators push their screens) as the DI modules build it; from there on its own screens and navigators lead.
 */
@RunWith(RobolectricTestRunner::class)
class MfaAdvertTest {

    private val host = Start.Host()
    private val phone = "+49 170 1234567"

    @After
    fun stop() = host.backend.stop()

    private fun login() = KoinJavaComponent.get(GetUserTokenUseCase::class.java).login("mia@example.com", "Secret123", "device").blockingGet()

    /** The camera list shows the advert (nothing in the code opens it: it is pushed into the list's container). */
    private fun showAdvert(): BaseActivity {
        host.launch()
        val devices = host.until(DevicesActivity::class.java) as BaseActivity
        devices.pushFragment(ViewIds.content_container, MfaAdvertFragment(), "MFA_ADVERT_FRAGMENT")
        host.await("skipButton")
        return devices
    }

    @Test
    fun activateFromTheAdvertThenBackToTheCameraList() {
        val uuid = host.signedIn("mia@example.com")
        val devices = showAdvert()
        host.act("click=activateButton")
        host.await("phoneTextView")
        host.act("type=phoneTextView:$phone")
        host.act("click=activateButton")
        host.await("codeTextView")
        host.act("type=codeTextView:" + host.backend.smsCode(phone))
        host.act("click=verifyButton")
        assertEquals(DevicesActivity::class.java, host.until(DevicesActivity::class.java).javaClass)
        assertEquals(true, devices.getSharedPreferences("mfa_advert", 0).getBoolean(uuid, false))
        assertEquals("mfa_required", (runCatching { login() }.exceptionOrNull() as CloudException).failure?.code)
    }

    @Test
    fun skippingMarksTheAdvertSeenAndLeavesMfaOff() {
        val uuid = host.signedIn("mia@example.com")
        val devices = showAdvert()
        host.act("click=skipButton")
        assertNotSame(devices, host.until(DevicesActivity::class.java))
        assertEquals(true, devices.getSharedPreferences("mfa_advert", 0).getBoolean(uuid, false))
        login()
    }
}
