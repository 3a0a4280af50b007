/*
 * Lists event processing states, each tied to its JSON string for Gson.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class EventState {
    @SerializedName("Raw")
    RAW,
    @SerializedName("InProgress")
    IN_PROGRESS,
    @SerializedName("Processed")
    PROCESSED,
    @SerializedName("Failed")
    FAILED
}
