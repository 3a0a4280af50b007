package com.dordanix.frogcam.authentication

import android.view.View
import app.drawable.ViewIds
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.dordanix.frogcam.legaldocuments.LegalDocumentsActivity
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sign-up and sign-in jobs, from the launcher's sign-in screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationJobsTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun createAccountWithACountryFromThePicker() {
        host.launch()
        host.act("click=button_register")
        host.act("type=email_text:dora@example.com")
        host.act("type=email_confirm_text:dora@example.com")
        host.act("type=password_text:Secret123")
        host.act("click=country_row")
        host.clickItem("countries_list", "Germany")
        assertEquals("Germany", host.current().findViewById<android.widget.TextView>(ViewIds.country_text).text.toString())
        assertEquals(LegalDocumentsActivity::class.java, host.act("click=create_user_button").javaClass)
    }

    @Test
    fun socialButtonsHandOverToFacebookAndGoogle() {
        host.launch()
        host.act("click=button_login")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        host.current().findViewById<View>(ViewIds.googleButton).performClick()
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", app.nextStartedActivity.component!!.className)
        host.current().findViewById<View>(ViewIds.facebookButton).performClick()
        assertEquals("com.facebook.FacebookActivity", app.nextStartedActivity.component!!.className)
    }

    @Test
    fun mfaUserSignsInWithTheTextedCode() {
        host.backend.addUser("emil@example.com", "Secret123")
        host.backend.enableMfa("emil@example.com", "+49170123456")
        host.logInOnScreen("emil@example.com")
        assertTrue("waits for the texted code while the code screen shows", smsListening())
        host.act("type=codeTextView:" + host.backend.smsCode("+49170123456"))
        assertEquals(LegalDocumentsActivity::class.java, host.act("click=verifyButton").javaClass)
        assertFalse(smsListening())
    }

    private fun smsListening() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
        .any { it.intentFilter.hasAction(SmsRetriever.SMS_RETRIEVED_ACTION) }

    @Test
    fun recoverPasswordSendsTheResetMail() {
        host.backend.addUser("fritz@example.com", "Secret123")
        host.launch()
        host.act("click=button_login")
        host.act("type=email_text:fritz@example.com")
        host.act("click=recover_password_button")
        host.act("click=recover_password_button")
        assertEquals(listOf("fritz@example.com"), host.backend.passwordResetMails())
    }
}
