package com.dordanix.frogcam.about

import android.view.View
import android.widget.TextView
import app.drawable.ViewIds
import com.dordanix.frogcam.R
import com.dordanix.frogcam.device.DevicesActivity
import com.zendesk.sdk.support.SupportActivity
import com.zopim.android.sdk.prechat.ZopimChatActivity
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J23: About from the drawer shows the app's version and the configuration's help centre and live chat, which its rows open. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun aboutShowsTheVersionAndOpensTheHelpCentreAndTheLiveChat() {
        host.signedIn("anna@example.com")
        host.launch()
        host.until(DevicesActivity::class.java)
        val about = host.menu("About")
        assertEquals("2.19.0", about.findViewById<TextView>(R.id.about_version).text.toString())
        assertTrue(about.findViewById<View>(ViewIds.about_help_row).isShown && about.findViewById<View>(ViewIds.about_live_chat_row).isShown)
        assertEquals(SupportActivity::class.java, host.act("click=about_help_row").javaClass)
        host.act("back")
        assertEquals(ZopimChatActivity::class.java, host.act("click=about_live_chat_row").javaClass)
    }
}
