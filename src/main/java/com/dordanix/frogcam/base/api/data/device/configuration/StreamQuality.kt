/*
 * Lists stream quality levels Low, Medium and High as mapped to JSON.
 */
package com.dordanix.frogcam.base.api.data.device.configuration

import com.google.gson.annotations.SerializedName

enum class StreamQuality {
    @SerializedName("Low")
    LOW,
    @SerializedName("Medium")
    MEDIUM,
    @SerializedName("High")
    HIGH
}
