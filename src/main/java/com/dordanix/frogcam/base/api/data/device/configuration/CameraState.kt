/*
 * The camera's on/off state, written as Off or On in JSON.
 */
package com.dordanix.frogcam.base.api.data.device.configuration

import com.google.gson.annotations.SerializedName

enum class CameraState {
    @SerializedName("Off")
    OFF,
    @SerializedName("On")
    ON
}
