/*
 * Lists device models, each read and written by Gson as the string in its annotation.
 */
package com.dordanix.frogcam.base.api.data.device

import com.google.gson.annotations.SerializedName

enum class DeviceModel {
    @SerializedName("Unknown")
    UNKNOWN,
    @SerializedName("Softcam")
    SOFTCAM,
    /**
     * Gson matches this constant on the annotated string, not on its Kotlin name.
     */
    @SerializedName("Dlink2132L")
    DLINK132L,
    @SerializedName("iPhone")
    IPHONE,
    @SerializedName("iPad")
    IPAD,
    @SerializedName("Android")
    ANDROID
}
