/*
 * Links a camera to its audio and video stream ids and to optional Stream objects. The keys
 * audioToStreamUuid and avFromStreamUuid fill audioStreamUuid and videoStreamUuid.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Camera (
    @SerializedName("audioToStreamUuid")
    val audioStreamUuid: String?,
    @SerializedName("avFromStreamUuid")
    val videoStreamUuid: String?,
    @SerializedName("audioStream")
    var audioStream: Stream?,
    @SerializedName("videoStream")
    var videoStream: Stream?,
    @SerializedName("recordingSubscriptionInDays")
    var recordingSubscriptionInDays: Int?
) : Serializable
