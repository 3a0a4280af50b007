/*
 * Holds a device's settings, with every field nullable, so a partial set can be read or sent.
 * Camera state and flash LED mode sit in private backing fields that Gson and the constructor fill
 * directly. The public properties wrap those fields and raise a transient flag on each assignment.
 * The flags therefore tell a value set through the property apart from one that came from
 * deserialization or construction, and they are never serialized.
 */
package com.dordanix.frogcam.base.api.data.device.configuration

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeviceConfiguration(
    @SerializedName("audioEnabled")
    var audioEnabled: Boolean? = null,
    @SerializedName("cameraState")
    private var _cameraState: CameraState? = null,
    @SerializedName("flashLedMode")
    private var _flashLedMode: FlashLedMode? = null,
    @SerializedName("flipImageEnabled")
    var flipImageEnabled: Boolean? = null,
    @SerializedName("imageBrightness")
    var imageBrightness: Int? = null,
    @SerializedName("imageContrast")
    var imageContrast: Int? = null,
    @SerializedName("imageExposure")
    var imageExposure: ExposureMode? = null,
    @SerializedName("imageSaturation")
    var imageSaturation: Int? = null,
    @SerializedName("imageSharpness")
    var imageSharpness: Int? = null,
    @SerializedName("micSensitivity")
    var micSensitivity: Int? = null,
    @SerializedName("mirrorImageEnabled")
    var mirrorImageEnabled: Boolean? = null,
    @SerializedName("motionDetectionEnabled")
    var motionDetectionEnabled: Boolean? = null,
    @SerializedName("motionDetectionSensitivity")
    var motionDetectionSensitivity: Int? = null,
    @SerializedName("nightVisionMode")
    var nightVisionMode: NightVisionMode? = null,
    @SerializedName("noiseDetectionEnabled")
    var noiseDetectionEnabled: Boolean? = null,
    @SerializedName("noiseDetectionSensitivity")
    var noiseDetectionSensitivity: Int? = null,
    @SerializedName("speakerLoudness")
    var speakerLoudness: Int? = null,
    @SerializedName("statusLightEnabled")
    var statusLightEnabled: Boolean? = null,
    @SerializedName("streamQuality")
    var streamQuality: StreamQuality? = null
) : Serializable {
    // Gson and Java serialization both skip this flag. It is not a constructor property, so equals
    // ignores it and copy() resets it to false.
    @Transient
    var isCameraStateSet: Boolean = false
        private set

    var cameraState: CameraState?
        get() = _cameraState
        set(value) {
            _cameraState = value
            // The flag is set even when the value is null. For example, cameraState = null leaves
            // _cameraState null but makes isCameraStateSet true, which marks an explicit clear.
            isCameraStateSet = true
        }

    // Works like isCameraStateSet, but for flashLedMode.
    @Transient
    var isFlashLedModeSet: Boolean = false
        private set

    var flashLedMode: FlashLedMode?
        get() = _flashLedMode
        set(value) {
            _flashLedMode = value
            isFlashLedModeSet = true
        }
}
