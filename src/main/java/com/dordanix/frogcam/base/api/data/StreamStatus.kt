/*
 * Tells whether a stream is publishing or idle, as read from JSON.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class StreamStatus {
    @SerializedName("Publishing")
    PUBLISHING,
    @SerializedName("Idle")
    IDLE
}
