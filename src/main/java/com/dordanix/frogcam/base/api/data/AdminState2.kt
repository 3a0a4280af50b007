package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class AdminState2 {
    @SerializedName("Undefined")
    UNDEFINED,
    @SerializedName("Active")
    ACTIVE,
    @SerializedName("Inactive")
    INACTIVE,
    @SerializedName("Terminated")
    TERMINATED
}
