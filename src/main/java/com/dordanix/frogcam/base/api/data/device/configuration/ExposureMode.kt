/*
 * Lists exposure modes Auto, Night and Indoor as mapped to JSON.
 */
package com.dordanix.frogcam.base.api.data.device.configuration

import com.google.gson.annotations.SerializedName

enum class ExposureMode {
    @SerializedName("Auto")
    AUTO,
    @SerializedName("Night")
    NIGHT,
    @SerializedName("Indoor")
    INDOOR
}
