/*
 * Lists the device status values Offline, Online and Publishing as Gson reads and writes them.
 */
package com.dordanix.frogcam.base.api.data.device

import com.google.gson.annotations.SerializedName

enum class DeviceStatus {
    @SerializedName("Offline")
    OFFLINE,
    @SerializedName("Online")
    ONLINE,
    @SerializedName("Publishing")
    PUBLISHING
}
