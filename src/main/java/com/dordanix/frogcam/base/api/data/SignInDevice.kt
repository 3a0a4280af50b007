/*
 * A device's sign-in assignment: status and uuid are required, while device details, validUntil
 * and deviceName are optional and null by default.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import com.dordanix.frogcam.base.api.data.device.Device
import java.io.Serializable
import java.util.Date

data class SignInDevice(
        @SerializedName("status")
        val status: AssignmentState,
        @SerializedName("uuid")
        var uuid: String,
        @SerializedName("device")
        var device: Device? = null,
        @SerializedName("validUntil")
        var validUntil: Date? = null,
        @SerializedName("deviceName")
        var deviceName: String? = null
) : Serializable
