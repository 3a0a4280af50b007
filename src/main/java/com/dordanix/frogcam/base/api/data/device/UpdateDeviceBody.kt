/*
 * Carries a partial device update. Every field defaults to null, so a caller sets only what it
 * changes.
 */
package com.dordanix.frogcam.base.api.data.device

import com.google.gson.annotations.SerializedName
import com.dordanix.frogcam.base.api.data.device.configuration.DeviceConfiguration
import com.dordanix.frogcam.base.api.data.weekday.TimeScheduleList

/**
 * Under Gson's default settings, null fields are left out of the JSON.
 */
data class UpdateDeviceBody(
    @SerializedName("configuration")
    val configuration: DeviceConfiguration? = null,
    @SerializedName("displayName")
    val displayName: String? = null,
    @SerializedName("scheduleEnabled")
    val scheduleEnabled: Boolean? = null,
    @SerializedName("timeSchedules")
    val timeSchedules: TimeScheduleList? = null,
)
