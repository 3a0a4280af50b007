package net.lanvarel.nanoStream.streamer

import net.lanvarel.nanoStream.streamer.AdaptiveConfig.BitrateAdaptationMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdaptiveBitrateControllerTest {

    // a data-received statistics event: bytesSent/timestamp is the fill of the send buffer
    private fun sample(timestamp: Long, bytesSent: Long, bytesReceived: Long) =
        StreamEvent(1, 0, timestamp, bytesSent, bytesReceived, 0)

    @Test
    fun raisesEveryFifthSampleWhileTheBufferIsEmptyUpToTheMaximum() {
        val controller = AdaptiveBitrateController(
            AdaptiveConfig(BitrateAdaptationMode.QUALITY_DEGRADE, 100000, 310000, 50, 15), 300000, 0, 15)
        repeat(4) { assertEquals(0, controller.adjustBitrate(sample(1000, 0, 1000))) }
        // 7.5 % of 300000 would give 322500: capped at the maximum
        assertEquals(310000, controller.adjustBitrate(sample(1000, 0, 1000)))
    }

    @Test
    fun lowersAtOnceWhenTheBufferFillsButNotBelowTheMinimum() {
        val controller = AdaptiveBitrateController(
            AdaptiveConfig(BitrateAdaptationMode.QUALITY_DEGRADE, 200000, 1000000, 50, 15), 300000, 0, 15)
        assertEquals(0, controller.adjustBitrate(sample(1000, 500, 1000)))
        assertEquals(200000, controller.adjustBitrate(sample(1000, 500, 1000)))
    }

    @Test
    fun ignoresOtherEventsAndADisabledAdapter() {
        val disabled = AdaptiveBitrateController(AdaptiveConfig(BitrateAdaptationMode.DISABLED), 300000, 0, 15)
        repeat(5) { assertEquals(0, disabled.adjustBitrate(sample(1000, 0, 1000))) }
        val controller = AdaptiveBitrateController(AdaptiveConfig(BitrateAdaptationMode.FRAME_DROP), 300000, 0, 15)
        assertEquals(0, controller.adjustBitrate(StreamEvent(0, 0)))
        assertEquals(32000, controller.getAudioBitrate(sample(1000, 0, 1000)))
        assertEquals(64000, controller.getAudioBitrate(sample(1000, 0, 300000)))
    }

    @Test
    fun recommendsAFrameRateInProportionBelowTheInitialBitrate() {
        val controller = AdaptiveBitrateController(AdaptiveConfig(BitrateAdaptationMode.FRAME_DROP), 300000, 0, 15)
        assertEquals(15, controller.getRecommendedFramerate(300000))
        assertEquals(7, controller.getRecommendedFramerate(150000))
        assertEquals(15, controller.getRecommendedFramerate(280000))
        assertEquals(5, controller.getRecommendedFramerate(20000))
        assertTrue(controller.getRecommendedFramerate(0) == 0)
    }
}
