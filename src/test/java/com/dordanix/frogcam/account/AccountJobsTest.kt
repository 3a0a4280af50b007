package com.dordanix.frogcam.account

import android.widget.TextView
import app.drawable.ViewIds
import app.features.auth.GetUserTokenUseCase
import app.user.UserApi
import com.dordanix.frogcam.authentication.AuthenticationActivity
import com.dordanix.frogcam.device.DevicesActivity
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.standalone.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

/** The account jobs, from the camera list's menu entry "User account", against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    private fun login(email: String, password: String) =
        KoinJavaComponent.get(GetUserTokenUseCase::class.java).login(email, password, "device").blockingGet()

    private fun openAccount(email: String) {
        host.signedIn(email)
        host.launch()
        host.until(DevicesActivity::class.java)
        host.clickItem("menu_list", "User account")
    }

    private fun text(id: Int) = host.current().findViewById<TextView>(id).text.toString()

    @Test
    fun accountShowsTheUserAndSignsOut() {
        openAccount("carl@example.com")
        assertEquals("Europe/Berlin", text(ViewIds.account_text_timezone_value))
        host.act("click=account_button_signoff")
        assertEquals(AuthenticationActivity::class.java, host.act("click=positiveButton").javaClass)
    }

    @Test
    fun newsletterTimezoneThenSuspend() {
        openAccount("dina@example.com")
        host.act("click=account_toggle_newsletter_value")
        host.act("click=account_row_timezone")
        host.clickItem("timezones_list", "Europe/Lisbon")
        assertEquals("Europe/Lisbon", text(ViewIds.account_text_timezone_value))
        val account = KoinJavaComponent.get(UserApi::class.java).getAccount().blockingGet()
        assertTrue(account.isNewsletterSubscribed)
        assertEquals("Europe/Lisbon", account.user.timeZone)
        host.act("click=account_button_suspend")
        assertEquals(AuthenticationActivity::class.java, host.act("click=positiveButton").javaClass)
        assertTrue(runCatching { login("dina@example.com", "Secret123") }.isFailure)
    }

    @Test
    fun changePasswordThenTheNewOneSignsIn() {
        openAccount("erik@example.com")
        host.act("click=account_row_password")
        host.act("type=password_old_text:Secret123")
        host.act("type=password_new_text:Better456")
        host.act("type=password_new_confirm_text:Better456")
        host.act("click=change_password_button")
        login("erik@example.com", "Better456")
    }

    @Test
    fun suspendIsRefusedWhileASubscriptionRuns() {
        openAccount("fred@example.com")
        host.backend.addSubscription("fred@example.com", "Cloud 30")
        host.act("click=account_button_suspend")
        val screen = Start.Host.describe(host.act("click=positiveButton"))
        assertTrue(screen, screen.contains("Your account has an active subscription."))
        login("fred@example.com", "Secret123")
    }
}
