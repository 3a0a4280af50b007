/*
 * Turns per-frame motion results and audio levels into timed motion, noise or combined events, and
 * reports each one to the event service for the device. Frames are copied and queued on a
 * MotionDetectionHandler, which calls back onFrameResult; audio levels arrive through
 * onAudioLevel. Each path tracks an episode as a start time and a last-active time, where zero
 * means no episode. It calls checkEvent when an episode ends, runs past thirty seconds or is split
 * by the other kind starting. checkEvent folds the pending episodes into one Event, clears them
 * and posts the upload to the main thread.
 */
package com.dordanix.frogcam.streaming.motion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.model.setting.IntSetting;
import app.settings.levels.MotionDetectionSensitivitySetting;
import app.settings.levels.NoiseDetectionSensitivitySetting;

import io.reactivex.functions.Consumer;

import com.dordanix.frogcam.base.api.data.Event;
import com.dordanix.frogcam.base.api.data.EventType;
import com.dordanix.frogcam.base.api.data.ReportEventBody;
import com.dordanix.frogcam.base.service.EventService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.utilities.BuildConfigUtils;
import com.dordanix.frogcam.base.utilities.DistributionChannel;

import feature.streaming.recorder.VideoFrame;
import feature.streaming.recorder.VideoSourceFormat;

public class EventDetectionHandler implements MotionDetectionHandler.MotionListener {
    /**
     * Built during field initialisation without a Looper argument, so frame analysis runs on the
     * Looper of the thread that constructs this object.
     */
    final MotionDetectionHandler motionHandler = new MotionDetectionHandler(this);
    Handler handler = new Handler(Looper.getMainLooper());
    String deviceId;
    private EventService eventApi;
    private int thresholdPercent;
    private float audioThreshold;
    private int width, height;
    private long noiseStartTime, motionStartTime, lastNoiseTime, lastMotionTime;
    private boolean motionEnabled, audioEnabled, autoFlashEnabled;

    public EventDetectionHandler(String deviceId, Context context) {
        eventApi = new ApiFactory(TokenType.USER_TOKEN)
                .createApi(EventService.class);
        this.deviceId = deviceId;
    }

    /**
     * Converts a level into a percentage of the setting's maximum (level 5 of max 10 gives 50). It
     * sends the value to the motion handler only when it differs from the last one sent, and the
     * handler then divides it by ten.
     */
    public void updateThresholdPercent(int level) {
        int percentage = (int) (100 * ((float) level / (float) new MotionDetectionSensitivitySetting(level)
                .getMaxValue()));
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
            Log.d("EventDetectionHandler", String.format("Treshold in percentage %s", percentage));
        if (percentage != thresholdPercent) {
            thresholdPercent = percentage;
            motionHandler
                    .obtainMessage(MotionDetectionHandler.SENSITIVITY, thresholdPercent, 0, null)
                    .sendToTarget();
        }
    }

    public void onFrame(VideoFrame frame) {
        if (motionEnabled || autoFlashEnabled) {
            // The data array is cloned so the queued copy is not affected if the frame's buffer is
            // reused after this call. Frames are not queued at all when neither motion detection
            // nor auto-flash needs them.
            motionHandler.obtainMessage(
                    MotionDetectionHandler.FRAME,
                    0,
                    -1,
                    new FrameData(
                            frame.getData().array().clone(),
                            frame.getTimestamp()
                    )

            ).sendToTarget();
        }

    }

    public class FrameData {
        public byte[] data;
        public long timestamp;

        public FrameData(byte[] data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }
    }

    public void onAudioLevel(double db) {
        if (!audioEnabled){
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Maps the level to its distance from -70 dB in units of 30 dB, so -40 dB gives 1.0 and
        // -55 dB gives 0.5. The sample counts as noise when that distance exceeds audioThreshold.
        if (Math.abs(((float) db - -70.0f) / 30f) > audioThreshold) {
            // start noise event
            lastNoiseTime = currentTime;
            // A new noise episode first closes any motion episode that has already run at least
            // 2000 and restarts it now. The earlier stretch is then reported as motion alone, and
            // the rest can merge with the noise.
            if (noiseStartTime == 0) {
                if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                    Log.d("EventDetectionHandler", String.format("start noise %s", currentTime));
                if (motionStartTime != 0 && lastMotionTime != 0 && lastMotionTime - motionStartTime >= 2000) {
                    if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                        Log.d("EventDetectionHandler", "split previous motion");
                    checkEvent();
                    motionStartTime = currentTime;
                    lastMotionTime = currentTime;
                }
                noiseStartTime = currentTime;
            } else if (currentTime >= noiseStartTime + 30000) {
                if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                    Log.d("EventDetectionHandler", String.format("intermediate noise %s", currentTime));
                checkEvent();
                noiseStartTime = currentTime;
                lastNoiseTime = currentTime;
            }
        } else {
            // A quiet sample ends the noise episode only once 2000 ms have passed since the last
            // loud one; shorter gaps keep the episode open.
            if (noiseStartTime != 0 && lastNoiseTime != 0 && currentTime >= lastNoiseTime + 2000) {
                if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                    Log.d("EventDetectionHandler", String.format("end noise %.2f", (lastNoiseTime - noiseStartTime) / 1000f));
                checkEvent();
            }
        }
    }

    public void setMotionEnabled(boolean hasMotionDetection) {
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
            Log.d("EventDetectionHandler", String.format("hasMotionDetection %s", hasMotionDetection));
        motionEnabled = hasMotionDetection;
        motionHandler.setEnabled(hasMotionDetection);
    }

    @Override
    public void onMotionToggled(boolean hasMotion, long presentationTimeUs) {

    }

    @Override
    public void onFrameResult(boolean hasMotion, long presentationTimeUs) {
        // Mirrors onAudioLevel but uses the frame's timestamp instead of the wall clock. The steps
        // are the same: start, split of a noise episode of at least 2000, a cut every 30000, and
        // an end after a gap since the last motion frame.
        if (hasMotion) {
            lastMotionTime = presentationTimeUs;
            if (motionStartTime == 0) {
                if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                    Log.d("EventDetectionHandler", String.format("start motion %s", presentationTimeUs));
                if (noiseStartTime != 0 && lastNoiseTime != 0 && lastNoiseTime - noiseStartTime >= 2000) {
                    if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                        Log.d("EventDetectionHandler", "split previous noise");
                    checkEvent();
                    noiseStartTime = presentationTimeUs;
                    lastNoiseTime = presentationTimeUs;
                }
                motionStartTime = presentationTimeUs;
            } else if (presentationTimeUs >= motionStartTime + 30000) {
                if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                    Log.d("EventDetectionHandler", String.format("intermediate motion %s", presentationTimeUs));
                checkEvent();
                motionStartTime = presentationTimeUs;
                lastMotionTime = presentationTimeUs;
            }
        } else {
            // Uses a strict greater-than, so a gap of exactly 2000 still keeps the motion episode
            // open, unlike the noise path.
            if (motionStartTime != 0 && lastMotionTime != 0 && presentationTimeUs > lastMotionTime + 2000) {
                if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                    Log.d("EventDetectionHandler", String.format("end motion %.2f", (lastMotionTime - motionStartTime) / 1000f));
                checkEvent();
            }
        }
    }

    public void onFrameSize(VideoSourceFormat format) {
        if (format == null)
            return;
        // The motion handler hears about a size only when it changes, and it drops every frame
        // until a nonzero size has arrived.
        if (format.getHeight() != height || format.getWidth() != width) {
            width = format.getWidth();
            height = format.getHeight();
            motionHandler
                    .obtainMessage(MotionDetectionHandler.RESIZE, width, height, null)
                    .sendToTarget();
        }
    }

    public void setAudioThreshold(int value) {
        IntSetting setting = new NoiseDetectionSensitivitySetting(value);
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
            Log.d("EventDetectionHandler", String.format(
                    "min %s, max %S, range %s ", setting.getMaxValue(), setting.getMinValue(), value));
        // Higher values give lower thresholds. With min 0 and max 10, value 7 gives (10-7)/10 =
        // 0.3, so levels above -61 dB count as noise, as do levels below -79 dB because of the
        // absolute value.
        float treshold = (float) (setting.getMaxValue() - value) / (setting.getMaxValue()
                - setting.getMinValue());
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
            Log.d("EventDetectionHandler", String.format("Audio Treshold  %s", treshold));
        if (treshold != audioThreshold) {
            audioThreshold = treshold;
        }
    }

    public void setAudioEnabled(boolean hasAudiodetection) {
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
            Log.d("EventDetectionHandler", String.format("hasAudiodetection %s", hasAudiodetection));
        audioEnabled = hasAudiodetection;
    }

    public void setAutoFlashCallback(MotionDetectionHandler.AutoFlashCallback o) {
        // A non-null callback also makes onFrame forward frames, so auto-flash keeps working even
        // when motion detection is off.
        autoFlashEnabled = o != null;
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
            Log.d("EventDetectionHandler", String.format("hasAutoFlash %s", autoFlashEnabled));
        motionHandler.setAutoFlashCallback(o);
    }

    private void checkEvent() {
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
            Log.d("EventDetectionHandler", "checkEvent");
        // Works on local copies, so padding an episode up to 2000 does not change the stored
        // times; only the branch taken clears the fields it reported.
        long _motionEvent = motionStartTime;
        long _motionEventEnd = lastMotionTime;
        long _noiseEvent = noiseStartTime;
        long _noiseEventEnd = lastNoiseTime;

        // A zero end means no episode. A nonzero episode shorter than 2000 is stretched, e.g.
        // start 1000 and end 1500 become 1000 to 3000.
        if (_motionEventEnd != 0 && _motionEventEnd - _motionEvent < 2000) {
            _motionEventEnd = _motionEvent + 2000;
        }

        if (_noiseEventEnd != 0 && _noiseEventEnd - _noiseEvent < 2000) {
            _noiseEventEnd = _noiseEvent + 2000;
        }
        final Event event;
        // With both kinds pending, the event runs from the earliest start to the latest end, e.g.
        // motion 1000–3000 and noise 2000–6000 report 1000–6000, and all four fields are cleared.
        if (_motionEvent != 0 && _motionEventEnd != 0 && _noiseEvent != 0 && _noiseEventEnd != 0) {
            long start = _noiseEvent < _motionEvent
                    ? _noiseEvent
                    : _motionEvent;
            long end = _noiseEventEnd > _motionEventEnd
                    ? _noiseEventEnd
                    : _motionEventEnd;
            event = new Event(deviceId, EventType.MOTION_NOISE,
                    start, end);
            motionStartTime = 0;
            lastMotionTime = 0;
            noiseStartTime = 0;
            lastNoiseTime = 0;
        } else if (_motionEvent != 0 && _motionEventEnd != 0 && _noiseEvent == 0) {
            event = new Event(deviceId, EventType.MOTION,
                    _motionEvent, _motionEventEnd);
            motionStartTime = 0;
            lastMotionTime = 0;
        } else if (_noiseEvent != 0 && _noiseEventEnd != 0 && _motionEvent == 0) {
            event = new Event(deviceId, EventType.NOISE,
                    _noiseEvent, _noiseEventEnd);
            noiseStartTime = 0;
            lastNoiseTime = 0;
        } else {
            return;
        }
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
            Log.d("EventDetectionHandler", String.format(
                    "send Event %s duration %.2f",
                    event.getEventType(),
                    (float) ((event.getEndTime() - event.getStartTime()) / 1000f)));
        final ReportEventBody body = new ReportEventBody(
                event.getDeviceUuid(),
                event.getEventType(),
                event.getStartTime(),
                event.getEndTime());
        // checkEvent can run on the motion handler's thread or on the thread that delivers audio
        // levels, so subscribing to the upload is posted to the main Looper; both outcomes only
        // log.
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventApi.addEvent(event.getDeviceUuid(), body)
                        .subscribe(new Consumer<Event>() {
                            @Override
                            public void accept(Event event) {
                                if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                                    Log.d("EventDetectionHandler", "onReportEventSucceeded");
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {

                                if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
                                    Log.e("EventDetectionHandler", String.format("onReportEventFailed %s", ((Exception) throwable).getLocalizedMessage()));
                            }
                        });
            }
        });
    }
}
