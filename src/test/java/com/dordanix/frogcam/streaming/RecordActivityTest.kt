package com.dordanix.frogcam.streaming

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.widget.TextView
import app.drawable.ViewIds
import com.dordanix.frogcam.base.api.data.EventType
import com.dordanix.frogcam.base.api.data.device.Device
import com.dordanix.frogcam.base.api.data.device.DeviceStatus
import com.dordanix.frogcam.base.network.ApiFactory
import com.dordanix.frogcam.base.network.TokenType
import com.dordanix.frogcam.base.service.DeviceService
import com.dordanix.frogcam.base.service.EventService
import com.dordanix.frogcam.device.DevicesActivity
import com.dordanix.frogcam.streaming.motion.FrameAnalyzer
import frogcam.Start
import net.lanvarel.nanoStream.streamer.NanoStreamer
import net.lanvarel.nanoStream.streamer.nanoCamera
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaCodec
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream

/** This phone as a camera (J10): the drawer's Record entry registers the phone as a new camera of the user, its record button streams. */
@RunWith(RobolectricTestRunner::class)
class RecordActivityTest {

    private val host = Start.Host()

    @After
    fun stop() {
        host.stopMediaServer()
        host.backend.stop()
        Device.registry.clear() // the phone registered as a camera is kept as long as the app's process lives
    }

    private lateinit var mediaServer: File

    /** The microphone's samples: a quiet room's hum unless set louder. */
    private var microphone: Short = 20

    @Test
    fun theRecorderRegistersThisPhoneAsACameraAndStreamsIt() {
        val devices = openRecorder()
        assertEquals(listOf(android.os.Build.MODEL), devices.map { it.displayName })

        // the record button publishes the phone's camera and microphone to the media server, which records the stream
        host.act("click=recorder_ib_record")
        val recording = File(mediaServer, "rec/" + devices[0].camera.videoStreamUuid + ".flv")
        val deadline = System.currentTimeMillis() + 60_000
        while ((mediaTags(recording).maxOfOrNull { it.second } ?: 0) < 6000 && System.currentTimeMillis() < deadline) {
            camera()?.let { shadowOf(it).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2)) } // a preview frame
            host.settle() // the recorder checks every 5 s that its stream is publishing
        }
        val recorder = host.current()
        println(Start.Host.describe(recorder))
        val tags = mediaTags(recording).groupingBy { it.first }.eachCount()
        assertTrue(tags.toString(), tags.getOrDefault(8, 0) > 0 && tags.getOrDefault(9, 0) > 2) // audio, and video past its first frame
        assertEquals("Recording", recorder.findViewById<TextView>(ViewIds.recorder_tv_header).text.toString())
        assertEquals(DeviceStatus.PUBLISHING, ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService::class.java).getOperatingStatus(devices[0].uuid).blockingGet())
        host.act("click=recorder_ib_record") // and stops it
        assertEquals("Stopped", recorder.findViewById<TextView>(ViewIds.recorder_tv_header).text.toString())
        host.act("back") // leaving the recorder releases the phone's camera and streamer
        assertTrue(recorder.isDestroyed) // the drawer closed the camera list when it opened the recorder: nothing is resumed
    }

    @Test
    fun whileRecordingMotionAndNoiseAreReportedAsEventsOfThisPhone() {
        val phone = openRecorder().single()
        host.act("click=recorder_ib_record")
        // a dark room, then something bright moves into the picture and stays
        for (luma in listOf(16, 16, 200, 200, 200, 200)) {
            camera()?.let { shadowOf(it).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2).apply { fill(luma.toByte(), 0, 640 * 480) }) }
            host.settle()
        }
        microphone = 8000 // then a loud noise, and quiet again
        host.settle()
        microphone = 20
        val deadline = System.currentTimeMillis() + 30_000
        var events = emptyList<EventType>()
        while (!events.containsAll(listOf(EventType.MOTION, EventType.NOISE)) && System.currentTimeMillis() < deadline) {
            host.settle()
            events = ApiFactory(TokenType.USER_TOKEN).createApi(EventService::class.java)
                .getEvents(null, null, null, phone.uuid, null).blockingGet().items.map { it.eventType }
        }
        assertEquals(listOf(EventType.MOTION, EventType.NOISE), events.sorted())
        host.act("click=recorder_ib_record")
        host.act("back") // leaving the recorder releases the phone's camera and streamer
    }

    /** The phone has a camera and a microphone, the user allows them; a signed-in user opens the recorder from the drawer. Returns the user's cameras. */
    private fun openRecorder(): List<Device> {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        addEncoders()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        host.signedIn("rick@example.com")
        mediaServer = host.startMediaServer()
        host.launch()
        host.until(DevicesActivity::class.java)
        host.menu("Record")
        println(Start.Host.describe(host.until(RecordActivity::class.java)))
        return ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService::class.java).getDevicesOverview().blockingGet().devices
    }

    /** The recorder's camera, which hands preview frames to the streamer that opened it, as a real camera does. */
    private fun camera(): Camera? {
        val source = NanoStreamer::class.java.getDeclaredField("videoSource").apply { isAccessible = true }.get(null) ?: return null
        return nanoCamera::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(source) as Camera?
    }

    /** Encoders as the phone's MediaCodec gives them: H.264 in Annex B (SPS and PPS first) and AAC (its AudioSpecificConfig first). */
    private fun addEncoders() {
        val sps = byteArrayOf(0, 0, 0, 1, 0x67, 0x42, 0xC0.toByte(), 0x1E, 0xDA.toByte(), 0x02, 0x80.toByte(), 0xBF.toByte(), 0xE5.toByte())
        val pps = byteArrayOf(0, 0, 0, 1, 0x68, 0xCE.toByte(), 0x3C, 0x80.toByte())
        var videoConfig = true
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(1 shl 20, 1024) { input, output ->
            if (videoConfig) output.put(sps).put(pps)
            output.put(byteArrayOf(0, 0, 0, 1, 0x65, 0x88.toByte(), 0x84.toByte(), (input.remaining() and 0x7F).toByte()))
            videoConfig = false
        })
        var audioConfig = true
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(4096, 1024) { _, output ->
            output.put(if (audioConfig) byteArrayOf(0x12, 0x08) else byteArrayOf(0x21, 0x10, 0x04, 0x60, 0x8C.toByte(), 0x1C))
            audioConfig = false
        })
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes * 1000L / (44100 * 2)) // a microphone's 16-bit mono samples come in real time
                for (i in offsetInBytes until offsetInBytes + sizeInBytes - 1 step 2) { // little-endian, alternating sign
                    val sample = if (i / 2 % 2 == 0) microphone.toInt() else -microphone
                    audioData[i] = sample.toByte()
                    audioData[i + 1] = (sample shr 8).toByte()
                }
                return sizeInBytes
            }
        })
    }

    /** The media tags (type 8 audio, 9 video; with their timestamps in ms) in a recording so far. */
    private fun mediaTags(flv: File): List<Pair<Int, Int>> {
        if (!flv.exists()) return emptyList()
        val tags = ArrayList<Pair<Int, Int>>()
        DataInputStream(FileInputStream(flv)).use { input ->
            input.skipBytes(13)
            while (input.available() > 11) {
                val type = input.readUnsignedByte()
                val size = input.readUnsignedShort() shl 8 or input.readUnsignedByte()
                val time = (input.readUnsignedShort() shl 8 or input.readUnsignedByte()) or (input.readUnsignedByte() shl 24)
                input.skipBytes(3 + size + 4)
                if (type != 18) tags.add(type to time)
            }
        }
        return tags
    }

    @Test
    fun aSlightChangeAroundMidGreyIsNoMotion() {
        // luma 127 and 128 lie on either side of a signed byte's sign
        assertEquals(0.0, FrameAnalyzer.frameDifferenceRatio(byteArrayOf(127), byteArrayOf(-128), 1, 1, 10, 1), 0.0)
    }
}
