package com.dordanix.frogcam.startup

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.Button
import android.widget.ImageButton
import app.drawable.ViewIds
import com.dordanix.frogcam.authentication.AuthenticationActivity
import com.dordanix.frogcam.device.DevicesActivity
import com.dordanix.frogcam.legaldocuments.LegalDocumentsActivity
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app started from its launcher (StartupActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartupActivityTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun firstStartRunsTheChecksAndOpensTheSignInScreen() {
        host.launch()
        assertEquals(AuthenticationActivity::class.java, host.until(AuthenticationActivity::class.java).javaClass)
    }

    @Test
    fun signInThenAcceptedDocumentsOpenTheMfaAdvertThenTheCameraList() {
        host.backend.addUser("anna@example.com", "Secret123")
        host.launch()
        host.until(AuthenticationActivity::class.java)
        host.act("click=button_login")
        host.act("type=email_text:anna@example.com")
        val login = host.act("type=password_text:Secret123")
        assertEquals("Log in", login.findViewById<Button>(ViewIds.login_button).text.toString())
        // the password's show button shows an image and has its word before its first tap
        val reveal = login.findViewById<ImageButton>(ViewIds.imageButton)
        assertEquals("Show or hide password", reveal.contentDescription)
        assertNotEquals(Color.TRANSPARENT, (reveal.drawable as GradientDrawable).color!!.defaultColor)
        host.act("click=login_button")
        val documents = host.until(LegalDocumentsActivity::class.java)
        assertEquals(LegalDocumentsActivity::class.java, documents.javaClass)
        assertEquals("Accept", documents.findViewById<Button>(ViewIds.accept_button).text.toString())
        host.act("click=accept_button")
        host.await("skipButton") // the user has MFA off and has not seen the advert
        host.act("click=skipButton")
        assertEquals(DevicesActivity::class.java, host.until(DevicesActivity::class.java).javaClass)
    }

    @Test
    fun aStoredUserTokenGoesStraightToTheCameraList() {
        host.signedIn("ben@example.com")
        host.launch()
        assertEquals(DevicesActivity::class.java, host.until(DevicesActivity::class.java).javaClass)
    }

    @Test
    fun aMinimumVersionAboveTheAppsBlocksTheStartWithADialogThatOpensTheStore() {
        host.backend.setAppVersions("2.20.0", "2.20.0")
        host.launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Please update the app to keep using it.", shadowOf(dialog).message)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.settle()
        assertEquals(Uri.parse("market://details?id=com.dordanix.frogcam"),
                host.handedOver.single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
    }

    @Test
    fun anOptionalUpdateWaitsOnLaterAndUpdateOpensTheConfigurationsStoreLink() {
        host.backend.setAppVersions("2.20.0", "2.0.0")
        host.launch()
        host.act("click=negativeButton") // later
        host.until(AuthenticationActivity::class.java)
        host.launch() // a later start, the configuration loaded
        host.act("click=positiveButton") // update
        assertEquals(Uri.parse("market://details?id=com.dordanix.frogcam"),
                host.handedOver.single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
    }
}
