/*
 * Holds one mutable set of recorder options whose defaults are no stream URLs, medium quality,
 * audio on, flash off, full speaker volume, portrait orientation, back camera and no certificates.
 */
package com.dordanix.frogcam.streaming.recorder

import app.model.ScreenOrientation
import app.stream.StreamUrls
import com.dordanix.frogcam.base.api.data.device.configuration.StreamQuality
import feature.streaming.recorder.CameraFacing

/**
 * Every field is a var, so holders may change settings in place; equality and copy cover all eight
 * fields.
 */
data class AudioVideoRecorderSettings(var urls: StreamUrls? = null,
                            var quality: StreamQuality = StreamQuality.MEDIUM,
                            var audioEnabled: Boolean = true,
                            var flashEnabled: Boolean = false,
                            var speakerVolume: Float = 1.0f,
                            var orientation: ScreenOrientation = ScreenOrientation.PORTRAIT,
                            var videoSource: CameraFacing = CameraFacing.CAMERA_BACK,
                            var certificates: List<String> = listOf())
