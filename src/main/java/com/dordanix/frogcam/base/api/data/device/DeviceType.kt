/*
 * Holds the single device type, Camera, as it appears in JSON.
 */
package com.dordanix.frogcam.base.api.data.device

import com.google.gson.annotations.SerializedName

enum class DeviceType {
    @SerializedName("Camera")
    CAMERA
}
