/*
 * Declares a recorder contract that extends Recorder with one setter per adjustable option, an
 * Observable of VideoFrame values and a nullable VideoSourceFormat getter.
 */
package com.dordanix.frogcam.streaming.recorder

import app.model.ScreenOrientation
import com.dordanix.frogcam.base.api.data.device.configuration.StreamQuality
import feature.streaming.recorder.CameraFacing
import feature.streaming.recorder.Recorder
import feature.streaming.recorder.VideoFrame
import feature.streaming.recorder.VideoSourceFormat
import io.reactivex.Observable

/**
 * Adds extra control methods to the basic `Recorder` interface.
 *
 */
interface RecorderControls: Recorder {

    /**
     * These setters take the same types as the matching AudioVideoRecorderSettings fields.
     */
    fun setSpeakerVolume(volume: Float)

    fun setVideoSource(source: CameraFacing)

    fun setOrientation(orientation: ScreenOrientation)

    fun setQuality(quality: StreamQuality)

    fun setAudioEnabled(enabled: Boolean)

    fun setFlashEnabled(enabled: Boolean)

    fun observeState2(): Observable<VideoFrame>

    /**
     * Nullable, so callers must handle a missing VideoSourceFormat.
     */
    fun getRecorder(): VideoSourceFormat?

}
