/*
 * Holds help settings read by Gson: a help type plus a URL, app ID and client ID.
 */
package com.dordanix.frogcam.base.api.data.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HelpConfiguration(
    @SerializedName("type")
    val type: HelpType,
    @SerializedName("url")
    val url: String,
    @SerializedName("appId")
    val appId: String,
    @SerializedName("clientId")
    val clientId: String
) : Serializable
