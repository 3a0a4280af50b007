/*
 * Holds the Android, iOS and web app links, read by Gson from the androidAppId, iosAppId and web
 * keys.
 */
package com.dordanix.frogcam.base.api.data.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppLinksConfiguration(
    @SerializedName("androidAppId")
    val androidAppLink: String,
    @SerializedName("iosAppId")
    val iosAppLink: String,
    @SerializedName("web")
    val webAppLink: String
): Serializable
