package com.dordanix.frogcam.clips

import android.view.View
import android.widget.TextView
import app.drawable.ViewIds
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Saved clips (J13): the drawer's clips entry lists the clips; one plays, and one is deleted. */
@RunWith(RobolectricTestRunner::class)
class CameraClipsActivityTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun listPlayAndDeleteAClip() {
        host.signedIn("eve@example.com")
        host.backend.addEvent(host.backend.addDevice("eve@example.com", "Garden"), "Motion", System.currentTimeMillis() - 60_000)
        host.launch()
        host.settle()
        val clips = host.menu("Clips")
        assertEquals(CameraClipsActivity::class.java, clips.javaClass)
        assertEquals("10 s", clips.findViewById<TextView>(ViewIds.clip_cell_duration).text.toString())
        val player = host.act("click=clip_cell_play_button_container")
        assertEquals("Clip", player.findViewById<TextView>(ViewIds.player_status).text.toString())
        assertEquals("00:10", player.findViewById<TextView>(ViewIds.end_time).text.toString())
        host.act("back")
        host.act("click=clip_cell_delete_button_container")
        assertNull(host.act("click=positiveButton").findViewById<View>(ViewIds.clip_cell_duration))
    }
}
