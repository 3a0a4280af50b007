/*
 * Records wall-clock marks for audio and video and reports a sync time picked by the track mode.
 * running and paused are plain flags that nothing here reads.
 */
package net.lanvarel.nanoStream.streamer;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Class to track and handle timestamps.
 */
public class TimestampTracker {
    public enum TrackMode {
        AV(0), AudioOnly(1), VideoOnly(2);

        TrackMode(int value) {}
    };

    private boolean running;
    private boolean paused;
    private TrackMode mode;
    private long audioTime;
    private long videoTime;
    private ReentrantLock lock;

    /**
     * Creates a tracker
     */
    public TimestampTracker() {
        this.running = false;
        this.paused = false;
        this.mode = TrackMode.AV;
        this.audioTime = 0;
        this.videoTime = 0;
        lock = new ReentrantLock();
    }

    public void setRunning(boolean state) {
        this.running = state;
    }
    public void setPaused(boolean state) { this.paused = state; }
    public TrackMode getMode() {
        return mode;
    }
    public boolean isRunning() { return this.running; }
    public boolean isPaused() { return this.paused; }
    public void markAudioTime() {
        // Each call overwrites the mark, so audio always holds the latest time.
        audioTime = System.currentTimeMillis();
    }
    public void markVideoTime() {
        lock.lock();
        try {
            // Only the first mark after construction or reset is kept; later calls leave it
            // unchanged.
            if (videoTime == 0) videoTime = System.currentTimeMillis();
        } finally {
            lock.unlock();
        }
    }
    public void setMode(TrackMode mode) { this.mode = mode; }
    public long getSyncTime() {
        switch (this.mode) {
            case AV:
                // Takes the earlier of the two marks. Example: video 1000 and audio 1200 give
                // 1000, but if audio was never marked (0), the result is 0.
                return Math.min(videoTime, audioTime);
            case AudioOnly:
                return this.audioTime;
            case VideoOnly:
                return this.videoTime;
            default:
                return Math.min(videoTime, audioTime);
        }
    }
    /**
     * Clears both marks under the lock, so the next markVideoTime records a fresh first time.
     */
    public void reset() {
        lock.lock();
        try {
            audioTime = 0;
            videoTime = 0;
        } finally {
            lock.unlock();
        }
    }
}
