/*
 * Lists media container formats, each tied to the JSON string Gson uses.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class ContainerFormat {
    @SerializedName("Undefined")
    UNDEFINED,
    @SerializedName("TS")
    TS,
    @SerializedName("FLV")
    FLV,
    @SerializedName("IMG")
    IMG,
    @SerializedName("MP4")
    MP4,
    /**
     * The JSON value MPEGTS maps to MPEG_TS, which is a separate constant from TS.
     */
    @SerializedName("MPEGTS")
    MPEG_TS
}
