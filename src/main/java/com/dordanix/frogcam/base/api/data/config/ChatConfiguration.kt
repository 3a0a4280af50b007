/*
 * Pairs a chat provider type with its account key, both read by Gson.
 */
package com.dordanix.frogcam.base.api.data.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatConfiguration(
    @SerializedName("type")
    val type: ChatType,
    @SerializedName("accountKey")
    val accountKey: String
) : Serializable
