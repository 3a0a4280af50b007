/*
 * Holds the Android value of snsEndpoints, which stays null when the android key is missing.
 */
package com.dordanix.frogcam.base.api.data.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SNSConfiguration(
    @SerializedName("android")
    var android: String? = null
) : Serializable
