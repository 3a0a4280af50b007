/*
 * Holds a subscription's uuid and name, as read from JSON.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Subscription (
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("name")
    val name: String
) : Serializable
