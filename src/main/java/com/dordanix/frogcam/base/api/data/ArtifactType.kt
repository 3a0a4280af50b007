/*
 * Lists artifact kinds, mapping each constant to the string Gson reads and writes.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class ArtifactType {
    @SerializedName("Undefined")
    UNDEFINED,
    @SerializedName("RECORD_FULL")
    RECORD_FULL,
    @SerializedName("RECORD_KF")
    RECORD_KF,
    @SerializedName("EVENT_CLIP")
    EVENT_CLIP,
    @SerializedName("EVENT_IMAGE")
    EVENT_IMAGE,
    @SerializedName("USER_CLIP")
    USER_CLIP,
    /**
     * The JSON value USER_TL maps to USER_TIME_LAPSE, so the constant name differs from its wire
     * value.
     */
    @SerializedName("USER_TL")
    USER_TIME_LAPSE,
    @SerializedName("REC_IMAGE")
    REC_IMAGE
}
