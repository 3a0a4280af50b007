/*
 * A shopping cart identified only by its uuid string.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ShoppingCart(
        @SerializedName("uuid")
        val uuid: String
) : Serializable
