package com.dordanix.frogcam.clips

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.drawable.ViewIds
import com.dordanix.frogcam.player.PublishingCamera
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Saved clips (J13): the drawer's clips entry lists the clips; one plays from the camera's recording and is shared, and one is deleted. */
@RunWith(RobolectricTestRunner::class)
class CameraClipsActivityTest {

    private val host = Start.Host()

    @After
    fun stop() {
        host.stopMediaServer()
        host.backend.stop()
    }

    @Test
    fun listPlayShareAndDeleteAClip() {
        val media = host.startMediaServer()
        host.signedIn("eve@example.com")
        val camera = PublishingCamera.recordEvent(host.backend, host.backend.addDevice("eve@example.com", "Garden")).camera
        host.launch()
        host.settle()
        val clips = host.menu("Clips")
        assertEquals(CameraClipsActivity::class.java, clips.javaClass)
        assertEquals("Garden", clips.findViewById<TextView>(ViewIds.clip_cell_title).text.split(" ")[0])
        assertEquals("10 s", clips.findViewById<TextView>(ViewIds.clip_cell_duration).text.toString())
        val player = host.act("click=clip_cell_play_button_container")
        assertEquals("00:10", player.findViewById<TextView>(ViewIds.end_time).text.toString())
        PublishingCamera.showVideo(player)
        PublishingCamera.awaitPlaying(player)
        assertEquals("Clip", player.findViewById<TextView>(ViewIds.player_status).text.toString())
        // sharing downloads the clip's recording and hands it to the chooser
        val shared = host.act("click=share_button").let { host.handedOver.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! }
        assertArrayEquals(File(media, "rec/" + camera.videoStreamUuid + ".flv").readBytes(),
            RuntimeEnvironment.getApplication().contentResolver.openInputStream(shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!.readBytes())
        host.act("back")
        host.act("click=clip_cell_delete_button_container")
        assertNull(host.act("click=positiveButton").findViewById<View>(ViewIds.clip_cell_duration))
    }
}
