/*
 * Describes a device event such as motion or noise between a start and an end time, with optional
 * artifact ids, zones and a clip artifact. Gson fills it from JSON; the secondary constructor
 * builds one locally.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * The keys deviceId and artefactIds fill deviceUuid and artifactIds.
 */
data class Event (
    @SerializedName("uuid")
    val uuid: String?,
    @SerializedName("deviceId")
    var deviceUuid: String,
    @SerializedName("userUuid")
    var userUuid: String?,
    @SerializedName("eventType")
    val eventType: EventType,
    @SerializedName("eventState")
    var eventState: EventState?,
    @SerializedName("userDescription")
    var userDescription: String?,
    @SerializedName("createdAt")
    var createdAt: Date?,
    @SerializedName("lastModifiedAt")
    var lastModifiedAt: Date?,
    @SerializedName("startTime")
    val startTime: Long,
    @SerializedName("endTime")
    val endTime: Long,
    @SerializedName("artefactIds")
    var artifactIds: Array<String>?,
    @SerializedName("zones")
    var zones: Array<String>?,
    @SerializedName("clipArtifact")
    var clipArtifact: Artifact?
) : Serializable {

    /**
     * Leaves uuid, user, state, description, timestamps, artifacts, zones and clip null, keeping
     * only device, type and times.
     */
    constructor(deviceUuid: String, eventType: EventType, startTime: Long, endTime: Long) : this(
        null,
        deviceUuid,
        null,
        eventType,
        null,
        null,
        null,
        null,
        startTime,
        endTime,
        null,
        null,
        null
    )

    /**
     * Uses the clip artifact's duration when a clip is attached. Otherwise it returns endTime
     * minus startTime, so 1000 and 4000 give 3000.
     */
    val duration: Long
        get() = clipArtifact?.duration ?: (endTime - startTime)
}
