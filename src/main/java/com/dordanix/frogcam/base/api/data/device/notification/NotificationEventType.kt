/*
 * Notification event types, which Gson reads and writes as the JSON strings Motion, Noise and
 * Offline.
 */
package com.dordanix.frogcam.base.api.data.device.notification

import com.google.gson.annotations.SerializedName

enum class NotificationEventType {
    @SerializedName("Motion")
    MOTION,
    @SerializedName("Noise")
    NOISE,
    @SerializedName("Offline")
    OFFLINE
}
