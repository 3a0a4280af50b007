/*
 * A schedule entry: the days it applies to and a from–to time window, with no check that from
 * comes before to.
 */
package com.dordanix.frogcam.base.api.data.weekday

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TimeSchedule (
    @SerializedName("days")
    val days: List<Weekday>,

    @SerializedName("from")
    val from: HourMinute,

    @SerializedName("to")
    val to: HourMinute
): Serializable
