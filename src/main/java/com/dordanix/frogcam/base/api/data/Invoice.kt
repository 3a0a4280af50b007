/*
 * Holds an invoice's uuid and its total as Money, read from JSON.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Invoice (
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("total")
    val total: Money
) : Serializable
