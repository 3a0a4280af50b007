package app.mfa

import android.widget.CompoundButton
import android.widget.TextView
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

/** J5: MFA settings from the account screen, turned on with the code sent by SMS and off again. */
@RunWith(RobolectricTestRunner::class)
class MfaSettingsTest {

    private val host = Start.Host()
    private val phone = "+49 170 1234567"

    @After
    fun stop() = host.backend.stop()

    private fun login() = KoinJavaComponent.get(GetUserTokenUseCase::class.java).login("mia@example.com", "Secret123", "device").blockingGet()

    private fun toggle() = host.await("activateToggleButton").findViewById<CompoundButton>(app.drawable.ViewIds.activateToggleButton)

    /** Signed in, the account's MFA row and its toggle open the activation form. */
    private fun openActivation() {
        host.signedIn("mia@example.com")
        host.launch()
        host.until(DevicesActivity::class.java)
        host.menu("Account")
        host.await("account_row_mfa")
        host.act("click=account_row_mfa")
        toggle().performClick()
        host.await("phoneTextView")
    }

    @Test
    fun activateWithTheSmsCodeThenDeactivate() {
        openActivation()
        host.act("type=phoneTextView:$phone")
        host.act("click=activateButton")
        host.await("codeTextView")
        host.act("type=codeTextView:" + host.backend.smsCode(phone))
        host.act("click=verifyButton")
        val shown = host.await("phoneNumberTextView").findViewById<TextView>(app.drawable.ViewIds.phoneNumberTextView)
        assertEquals(phone, shown.text.toString())
        assertEquals(true, toggle().isChecked)
        assertEquals("mfa_required", (runCatching { login() }.exceptionOrNull() as CloudException).failure?.code)

        toggle().performClick()
        host.await("codeTextView")
        host.act("type=codeTextView:" + host.backend.smsCode(phone))
        host.act("click=verifyButton")
        assertEquals(false, toggle().isChecked)
        login()
    }

    @Test
    fun aRefusedNumberAndAWrongCodeShowTheirAlertsAndLeaveMfaOff() {
        openActivation()
        host.act("type=phoneTextView:12")
        assertTrue(Start.Host.describe(host.act("click=activateButton")).contains("Activation failed."))
        host.act("type=phoneTextView:$phone")
        host.act("click=activateButton")
        host.await("codeTextView")
        host.act("type=codeTextView:000000")
        assertTrue(Start.Host.describe(host.act("click=verifyButton")).contains("Verification failed."))
        login()
    }
}
