/*
 * Runs frame-differencing motion detection and brightness-based auto-flash checks on this
 * Handler's Looper. Messages set the sensitivity and frame size, and FRAME messages hand over
 * copied frames. Each frame is analysed in a Runnable posted back to the same Handler, and a
 * processing flag drops frames that arrive before it finishes. Each analysed frame is compared
 * with the previous one. The listener gets a raw per-frame result plus debounced on/off toggles,
 * and the auto-flash callback hears dark or bright states.
 */
package com.dordanix.frogcam.streaming.motion;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dordanix.frogcam.base.utilities.BuildConfigUtils;
import com.dordanix.frogcam.base.utilities.DistributionChannel;

public class MotionDetectionHandler extends Handler {
    public static final int FRAME = 1;
    public static final int RESIZE = 2;
    public static final int SENSITIVITY = 3;
    public static final int TIME = 4;
    /**
     * The baseline for differencing: it is set from the first frame analysed while enabled and
     * replaced after each comparison.
     */
    private byte[] previousFrameBytes;
    private byte[] currentFrameBytes;
    private int width = 0;
    private int height = 0;
    private int sensitivity = 0;
    private boolean motionDetected = false;

    private boolean processing = false;
    private boolean enabled;
    private EventDetectionHandler.FrameData pendingFrame;
    private MotionListener listener;
    private AutoFlashCallback autoFlashCallback;
    private long nextFlashCheckTime = 0;
    /**
     * The end of motion is reported only after this wall-clock time, which each motion frame
     * pushes 2000 ms ahead.
     */
    private long motionHoldUntil = 0;
    private long lastFrameTime = 0;

    public MotionDetectionHandler(MotionListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TIME: {
                long now = System.currentTimeMillis();
                break;
            }
            case SENSITIVITY: {
                // The incoming percentage is reduced to a 0–10 scale by integer division, e.g. 75
                // becomes 7.
                sensitivity = msg.arg1 / 10;
                int minPixels = (width * height) * sensitivity / 100;
                break;
            }
            case RESIZE: {
                this.width = msg.arg1;
                this.height = msg.arg2;
                int minPixels = (width * height) * sensitivity / 100;
                break;
            }
            case FRAME: {
                if (lastFrameTime == 0) lastFrameTime = System.currentTimeMillis();
                // keep track of when the last frame API is called
                lastFrameTime = System.currentTimeMillis();

                // Frames are dropped while an earlier one is still being analysed, and every frame
                // is dropped until a RESIZE has set a nonzero size.
                if (!processing && width > 0 && height > 0) {
                    processing = true;
                    pendingFrame = (EventDetectionHandler.FrameData) msg.obj;
                    // Analysis is posted rather than done inline, so FRAME messages already queued
                    // ahead of it are handled while processing is true and are discarded.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A dark or bright result fires the callback, with true for dark and
                            // false for bright, and holds off further checks for 2000 ms. A normal
                            // result fires nothing and is checked again on the next frame.
                            if (autoFlashCallback != null
                                    && System.currentTimeMillis() > nextFlashCheckTime) {
                                int flashStatus = FrameAnalyzer.classifyLighting(pendingFrame.data);
                                if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                                    Log.d("MotionDetectionHandler", String.format("flashStatus %s", flashStatus));
                                // state 2 means that luminance is in normal range
                                if (flashStatus != 2) {
                                    // next true call means we have dark
                                    autoFlashCallback.onFlashStateChanged(flashStatus == 0 ? true : false);
                                    nextFlashCheckTime = System.currentTimeMillis() + 2000;
                                }
                            }
                            if (enabled) {
                                currentFrameBytes = pendingFrame.data;
                                // The first frame only becomes the baseline, since there is
                                // nothing to compare it with yet.
                                if (previousFrameBytes == null) {
                                    previousFrameBytes = currentFrameBytes;
                                    processing = false;
                                    return;
                                }

                                double thresh = sensitivityToThreshold(sensitivity);

                                double pct;

                                // Samples every eighth pixel and ignores differences under 10
                                // levels. Motion means the changed share in percent exceeds the
                                // threshold, e.g. sensitivity 7 gives threshold 4, so more than 4%
                                // of samples must change.
                                pct = FrameAnalyzer.frameDifferenceRatio(previousFrameBytes,
                                        currentFrameBytes, width, height, 10, 8);
                                boolean hasMotion = (pct * 100) > thresh;
                                long timestamp = pendingFrame.timestamp;
                                // only issue resetMotion if it transitions to false and
                                // it's been at least two second after the last issuance
                                if (hasMotion) {
                                    motionHoldUntil = System.currentTimeMillis() + 2000;

                                    if (!motionDetected) {
                                        motionDetected = true;
                                        listener.onMotionToggled(motionDetected, timestamp);
                                        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                                            Log.d("MotionDetectionHandler", "Frame differencing result: " + motionDetected);
                                    }

                                } else if (motionDetected
                                        && System.currentTimeMillis() > motionHoldUntil) {
                                    listener.onMotionToggled(false, timestamp);
                                    motionDetected = false;
                                    if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                                        Log.d("MotionDetectionHandler", "Frame differencing result: " + motionDetected);
                                }
                                listener.onFrameResult(hasMotion, timestamp);
                                previousFrameBytes = currentFrameBytes;
                            }
                            processing = false;
                        }
                    });

                }
                break;
            }
        }
        super.handleMessage(msg);
    }

    public void setAutoFlashCallback(AutoFlashCallback autoFlashCallback) {
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
            Log.d("MotionDetectionHandler", String.format("has autoflash %s",autoFlashCallback != null));
        this.autoFlashCallback = autoFlashCallback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private static double sensitivityToThreshold(double sensitivity) {
        // Maps sensitivity 0–10 to a percentage threshold of 11 down to 1, never below 1, so
        // higher sensitivity needs fewer changed samples.
        return Math.max(10 - (sensitivity) + 1, 1);
    }

    public interface MotionListener {
        void onMotionToggled(boolean hasMotion, long presentationTimeUs);

        void onFrameResult(boolean hasMotion, long presentationTimeUs);
    }

    public interface AutoFlashCallback {
        public void onFlashStateChanged(boolean state);
    }

}
