package app.network.snooze

import com.google.gson.annotations.SerializedName

// The body of the pause request: the endpoint stops getting pushes for this device for pauseHours
data class SnoozeMobileEndpointPayload(
        @SerializedName("deviceUuid") val deviceUuid: String,
        @SerializedName("endpointUuid") val endpointUuid: String,
        @SerializedName("pauseHours") val pauseHours: Int
)
