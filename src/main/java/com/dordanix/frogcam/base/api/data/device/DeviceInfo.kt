/*
 * Pairs a device's uuid with its display name; only the name can be reassigned.
 */
package com.dordanix.frogcam.base.api.data.device

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeviceInfo(
    @SerializedName("displayName")
    var displayName: String,
    @SerializedName("uuid")
    val uuid: String
) : Serializable
