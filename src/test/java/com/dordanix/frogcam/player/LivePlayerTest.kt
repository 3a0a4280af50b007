package com.dordanix.frogcam.player

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.drawable.StringResources
import app.drawable.ViewIds
import com.dordanix.frogcam.player.utils.AudioRecorder
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import java.io.DataInputStream
import java.io.File

/**
 * Live view (J9): the camera's row in the camera list opens the live player on that camera, which plays the stream
 * the camera publishes to the media server; holding the talk button publishes the microphone to the camera's talk stream.
 */
@RunWith(RobolectricTestRunner::class)
class LivePlayerTest {

    private val host = Start.Host()
    private var garden: PublishingCamera? = null

    @After
    fun stop() {
        garden?.close()
        host.stopMediaServer()
        host.backend.stop()
    }

    @Test
    fun aCameraRowPlaysItsLiveStreamAndTalksBack() {
        val media = host.startMediaServer()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // the phone's AAC encoder: Robolectric's codec copies each microphone buffer through
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
        host.signedIn("eve@example.com")
        // the camera publishes its stream where the backend tells it to, and the media server reports it
        val camera = PublishingCamera(host.backend.addDevice("eve@example.com", "Garden")).also { garden = it }.camera

        host.launch()
        host.settle()
        val live = host.item("device_list", 1)
        assertEquals(View.VISIBLE, live.findViewById<View>(ViewIds.view_pager).visibility)
        assertTrue(Start.Host.describe(live).contains("Toolbar\n        ImageView\n        ImageButton\n        TextView \"Garden\""))
        assertFalse(Start.Host.describe(live).contains("adUnitId")) // the banner has its ad unit: no Ads error text

        PublishingCamera.showVideo(live)
        host.await("push_to_talk")
        // the player's buttons show by their images, each with its word
        for ((id, word) in listOf(ViewIds.push_to_talk to "Talk", ViewIds.volume_button to "Volume", ViewIds.next_button to "Next camera")) {
            val button = live.findViewById<ImageButton>(id)
            assertEquals(word, button.contentDescription)
            assertNotEquals(Color.TRANSPARENT, (button.drawable.current as GradientDrawable).color!!.defaultColor)
        }
        assertEquals(live.getString(StringResources.player_status_live), live.findViewById<TextView>(ViewIds.player_status).text.toString())

        // holding the talk button past the minimum time publishes the microphone to the camera's talk stream
        val talk = live.findViewById<View>(ViewIds.push_to_talk)
        val talkRecording = File(media, "rec/" + camera.audioStreamUuid + ".flv")
        val pressed = System.currentTimeMillis()
        talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        while (System.currentTimeMillis() - pressed < AudioRecorder.MINIMUM_TIME_MS || talkRecording.length() < 2048) {
            assertTrue(System.currentTimeMillis() - pressed < 20_000)
            host.settle()
        }
        talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))
        host.settle()
        host.stopMediaServer()
        assertTrue(audioTags(talkRecording) > 0)
    }

    /** The number of audio tags in an FLV recording. */
    private fun audioTags(flv: File): Int {
        var tags = 0
        DataInputStream(flv.inputStream()).use { input ->
            input.skipBytes(13)
            while (input.available() > 0) {
                val type = input.readUnsignedByte()
                val size = input.readUnsignedShort() shl 8 or input.readUnsignedByte()
                input.skipBytes(7 + size + 4)
                if (type == 8) tags++
            }
        }
        return tags
    }
}
