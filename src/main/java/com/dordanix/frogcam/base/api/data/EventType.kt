/*
 * Lists event kinds; each constant carries a label equal to its JSON string.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class EventType(private val label: String) {
    @SerializedName("Motion")
    MOTION("Motion"),
    @SerializedName("Noise")
    NOISE("Noise"),
    @SerializedName("MotionNoise")
    MOTION_NOISE("MotionNoise"),
    @SerializedName("Offline")
    OFFLINE("Offline"),
    @SerializedName("Online")
    ONLINE("Online"),
    @SerializedName("ConfigChange")
    CONFIG_CHANGE("ConfigChange"),
    @SerializedName("SpeakerUsed")
    SPEAKER_USED("SpeakerUsed"),
    @SerializedName("NoPower")
    NO_POWER("NoPower");

    override fun toString(): String {
        return label
    }
}
