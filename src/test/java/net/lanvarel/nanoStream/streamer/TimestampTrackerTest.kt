package net.lanvarel.nanoStream.streamer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TimestampTrackerTest {

    @Test
    fun theFirstVideoFrameAnchorsTheSyncTimeUntilReset() {
        val tracker = TimestampTracker()
        tracker.mode = TimestampTracker.TrackMode.VideoOnly
        tracker.markVideoTime()
        val first = tracker.syncTime
        assertTrue(first > 0)
        Thread.sleep(5)
        tracker.markVideoTime()
        assertEquals(first, tracker.syncTime)
        tracker.reset()
        assertEquals(0L, tracker.syncTime)
    }

    @Test
    fun audioAndVideoSyncOnTheEarlierOfBothOnceBothStarted() {
        val tracker = TimestampTracker()
        tracker.markVideoTime()
        assertEquals(0L, tracker.syncTime)
        Thread.sleep(5)
        tracker.markAudioTime()
        assertTrue(tracker.syncTime > 0)
        tracker.mode = TimestampTracker.TrackMode.AudioOnly
        assertTrue(tracker.syncTime > 0)
        tracker.mode = TimestampTracker.TrackMode.AV
        val video = tracker.syncTime
        tracker.mode = TimestampTracker.TrackMode.AudioOnly
        assertTrue(tracker.syncTime > video)
    }
}
