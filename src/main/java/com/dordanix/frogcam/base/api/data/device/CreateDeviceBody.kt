/*
 * Holds the fields sent to create a device, each under its JSON key. All six are non-null
 * constructor parameters, so a caller must supply every one of them.
 */
package com.dordanix.frogcam.base.api.data.device

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CreateDeviceBody(
    @SerializedName("hardwareVersion")
    val hardwareVersion: String,
    @SerializedName("softwareVersion")
    val softwareVersion: String,
    @SerializedName("deviceModel")
    val deviceModel: DeviceModel,
    @SerializedName("serialNumber")
    val serialNumber: String,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("type")
    val type: DeviceType
) : Serializable
