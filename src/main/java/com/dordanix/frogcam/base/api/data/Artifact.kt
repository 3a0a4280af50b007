/*
 * Holds one media artifact record as Gson reads it from JSON, with each property bound to an
 * explicit key through @SerializedName. It is Serializable, so it can be passed whole through Java
 * serialization, provided its nested types allow it.
 */
package com.dordanix.frogcam.base.api.data

import app.stream.StreamUrls
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * The annotations decide which key fills each property: streamId fills streamUuid and artifactId
 * fills uuid. The String? and Date? types admit a missing or null value.
 */
data class Artifact(
    @SerializedName("userUuid")
    val userUuid: String?,
    @SerializedName("deviceUuid")
    val deviceUuid: String?,
    @SerializedName("userDescription")
    val userDescription: String?,
    @SerializedName("factor")
    val factor: Int,
    @SerializedName("adminState")
    val adminState: ArtifactAdminState,
    @SerializedName("s3Url")
    val s3Url: String?,
    @SerializedName("streamId")
    val streamUuid: String?,
    @SerializedName("generatingServer")
    val generatingServer: String?,
    @SerializedName("artifactId")
    val uuid: String?,
    @SerializedName("containerFormat")
    val containerFormat: ContainerFormat,
    @SerializedName("bitrate")
    val bitrate: Int,
    @SerializedName("lastModifiedAt")
    val lastModifiedAt: Date?,
    @SerializedName("createdAt")
    val createdAt: Date?,
    @SerializedName("startTime")
    val startTime: Date?,
    @SerializedName("type")
    val type: ArtifactType,
    @SerializedName("duration")
    val duration: Long,
    @SerializedName("playUrls")
    val playUrls: StreamUrls?
) : Serializable
