/*
 * Describes one stream record as Gson reads it: identifiers, publish endpoints and client details,
 * admin and publish states, timestamps, and the grouped publishing URLs. Every field except
 * recordDays is nullable, so callers must handle any of them being absent.
 */
package com.dordanix.frogcam.base.api.data

import app.stream.StreamUrls
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class Stream(
    @SerializedName("uuid") val uuid: String?,
    @SerializedName("nickName") val nickName: String?,
    @SerializedName("publishServer") val publishServer: String?,
    @SerializedName("publishUrl") val publishUrl: String?,
    @SerializedName("publishClientIp") val publishClientIp: String?,
    @SerializedName("publishStreamInfo") val publishStreamInfo: String?,
    @SerializedName("publishingUrl") val publishingUrl: String?,
    @SerializedName("deviceId") val deviceId: String?,
    @SerializedName("recordDays") val recordDays: Int,
    @SerializedName("adminState") val adminState: AdminState?,
    @SerializedName("publishState") val publishState: StreamStatus?,
    @SerializedName("createdAt") val createdAt: Date?,
    @SerializedName("modifiedAt") val modifiedAt: Date?,
    @SerializedName("publishStart") val publishStart: Date?,
    @SerializedName("publishLastSeen") val publishLastSeen: Date?,
    @SerializedName("publishingUrls") val publishingUrls: StreamUrls?
): Serializable
{
}
