/*
 * Carries one device's event type and Long start and end times; unlike its neighbours, it is not
 * Serializable.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

data class ReportEventBody (
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("eventType")
    val eventType: EventType,
    @SerializedName("startTime")
    val startTime: Long,
    @SerializedName("endTime")
    val endTime: Long
)
