/*
 * A time of day as an hour and a minute; nothing here checks the range of either value.
 */
package com.dordanix.frogcam.base.api.data.weekday

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HourMinute (
    @SerializedName("hour")
    val hour: Int,

    @SerializedName("minute")
    val minute: Int
): Serializable
