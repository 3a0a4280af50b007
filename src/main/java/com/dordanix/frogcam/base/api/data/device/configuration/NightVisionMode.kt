/*
 * Lists night vision modes, each mapped by Gson to its JSON string.
 */
package com.dordanix.frogcam.base.api.data.device.configuration

import com.google.gson.annotations.SerializedName

enum class NightVisionMode {
    @SerializedName("Auto")
    AUTO,
    @SerializedName("On")
    ON,
    @SerializedName("Off")
    OFF
}
