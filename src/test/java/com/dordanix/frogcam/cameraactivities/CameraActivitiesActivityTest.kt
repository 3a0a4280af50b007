package com.dordanix.frogcam.cameraactivities

import android.widget.TextView
import app.drawable.ViewIds
import com.dordanix.frogcam.base.UserSession
import com.dordanix.frogcam.player.PublishingCamera
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Events (J12): from a camera of the camera list to its events, and playing one from the camera's recording. */
@RunWith(RobolectricTestRunner::class)
class CameraActivitiesActivityTest {

    private val host = Start.Host()

    @After
    fun stop() {
        host.stopMediaServer()
        host.backend.stop()
    }

    @Test
    fun theCamerasEventsListAndPlayTheEvent() {
        host.startMediaServer()
        host.signedIn("eve@example.com")
        PublishingCamera.recordEvent(host.backend, host.backend.addDevice("eve@example.com", "Garden"))
        host.launch()
        host.settle()
        val events = host.act("click=device_cell_alerts_button_container")
        assertEquals(CameraActivitiesActivity::class.java, events.javaClass)
        assertEquals("10 s", events.findViewById<TextView>(ViewIds.event_cell_duration).text.toString())
        val player = host.act("click=event_cell_play_button_container")
        assertEquals("00:10", player.findViewById<TextView>(ViewIds.end_time).text.toString())
        PublishingCamera.showVideo(player)
        PublishingCamera.awaitPlaying(player)
        assertEquals("Event", player.findViewById<TextView>(ViewIds.player_status).text.toString())
    }

    @Test
    fun anEventOfACameraNoLongerInTheSessionStillOpens() {
        host.startMediaServer()
        host.signedIn("eve@example.com")
        PublishingCamera.recordEvent(host.backend, host.backend.addDevice("eve@example.com", "Garden"))
        host.launch()
        host.settle()
        host.act("click=device_cell_alerts_button_container")
        UserSession.getInstance().clearDevices() // the camera list is dropped while its events show
        val player = host.act("click=event_cell_play_button_container")
        assertEquals("00:10", player.findViewById<TextView>(ViewIds.end_time).text.toString())
    }
}
