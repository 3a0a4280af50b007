package com.dordanix.frogcam.player

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.drawable.ViewIds
import backend.Backend
import com.dordanix.frogcam.base.network.ApiFactory
import com.dordanix.frogcam.base.network.TokenType
import com.dordanix.frogcam.base.service.DeviceService
import com.dordanix.frogcam.base.service.EventService
import net.dortavo.rtmp.jni.RTMPStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.time.Duration
import kotlin.concurrent.thread

/**
 * A camera of the signed-in user: its H.264 stream (a key frame every 40 ms) published through the RTMPStream library
 * where the backend tells it to (the media server reports it to the backend), until closed.
 */
class PublishingCamera(deviceUuid: String) : Closeable {
    val camera = ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService::class.java).getDevice(deviceUuid).blockingGet().camera!!
    @Volatile private var publishing = true
    private val publisher: Thread

    init {
        val url = ApiFactory(TokenType.USER_TOKEN).createApi(EventService::class.java).getStream(camera.videoStreamUuid!!).blockingGet().publishingUrl!!
        val sps = byteArrayOf(0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0x95.toByte(), 0xa8.toByte(), 0x28, 0x0f, 0x64)
        val pps = byteArrayOf(0, 0, 0, 1, 0x68, 0xce.toByte(), 0x3c, 0x80.toByte())
        val frame = byteArrayOf(0, 0, 0, 1, 0x65) + ByteArray(200) { it.toByte() }
        val rtmp = RTMPStream()
        rtmp.Create("", "", 0, 0, 1, 0)
        assertEquals(0, rtmp.Init(url.substringBeforeLast('/'), url.substringAfterLast('/'), true, 320, 240, 25, 500_000, false, 0, 0, 0, "", ""))
        publisher = thread(isDaemon = true) {
            val start = System.currentTimeMillis()
            rtmp.PutVideo(sps + pps, sps.size + pps.size, 0, 1, 0)
            while (publishing) {
                rtmp.PutVideo(frame, frame.size, System.currentTimeMillis() - start, 1, 0)
                Thread.sleep(40)
            }
            rtmp.Close()
        }
    }

    /** Stops publishing. */
    override fun close() {
        publishing = false
        publisher.join()
    }

    companion object {
        /** The camera publishes for two seconds, reporting a motion event meanwhile; the media server records it. */
        fun recordEvent(backend: Backend, deviceUuid: String) = PublishingCamera(deviceUuid).apply {
            backend.addEvent(deviceUuid, "Motion", System.currentTimeMillis())
            Thread.sleep(2000)
            close()
        }

        /** The display hands the player's page its video surface (Robolectric's TextureView never makes one). */
        fun showVideo(player: Activity) =
            videoView(player.window.decorView)!!.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 640, 360)

        /** Runs the player until its page plays the recording (the play button shows pause). */
        fun awaitPlaying(player: Activity) {
            val deadline = System.currentTimeMillis() + 30_000
            while (player.findViewById<View>(ViewIds.play_button).tag != "") {
                assertTrue("the recording does not play", System.currentTimeMillis() < deadline)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
            }
        }

        private fun videoView(view: View): VideoView? = view as? VideoView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { videoView(group.getChildAt(it)) } }
    }
}
