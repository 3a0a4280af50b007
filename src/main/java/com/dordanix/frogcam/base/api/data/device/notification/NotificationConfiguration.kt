/*
 * Carries a device's notification settings, read by DeviceService.getNotificationConfiguration and
 * sent back whole by updateNotificationConfiguration. Every field is nullable and defaults to
 * null, so a key absent from the JSON leaves its field null.
 */
package com.dordanix.frogcam.base.api.data.device.notification

import com.google.gson.annotations.SerializedName
import com.dordanix.frogcam.base.api.data.weekday.TimeScheduleList
import java.io.Serializable

data class NotificationConfiguration (
    @SerializedName("enabled")
    var enabled: Boolean? = null,

    @SerializedName("enabledEventTypes")
    var enabledEventTypes: List<NotificationEventType>? = null,

    @SerializedName("gapInMin")
    var gapInMin: Int? = null,

    @SerializedName("timeScheduleEnabled")
    var timeScheduleEnabled: Boolean? = null,

    @SerializedName("timeSchedules")
    var timeSchedules: TimeScheduleList? = null
): Serializable
