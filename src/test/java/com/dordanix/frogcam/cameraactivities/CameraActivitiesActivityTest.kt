package com.dordanix.frogcam.cameraactivities

import android.widget.TextView
import app.drawable.ViewIds
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Events (J12): from a camera of the camera list to its events, and playing one. */
@RunWith(RobolectricTestRunner::class)
class CameraActivitiesActivityTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun theCamerasEventsListAndPlayTheEvent() {
        host.signedIn("eve@example.com")
        host.backend.addEvent(host.backend.addDevice("eve@example.com", "Garden"), "Motion", System.currentTimeMillis() - 60_000)
        host.launch()
        host.settle()
        val events = host.act("click=device_cell_alerts_button_container")
        assertEquals(CameraActivitiesActivity::class.java, events.javaClass)
        assertEquals("10 s", events.findViewById<TextView>(ViewIds.event_cell_duration).text.toString())
        val player = host.act("click=event_cell_play_button_container")
        assertEquals("Event", player.findViewById<TextView>(ViewIds.player_status).text.toString())
        assertEquals("00:10", player.findViewById<TextView>(ViewIds.end_time).text.toString())
    }
}
