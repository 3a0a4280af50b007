/*
 * Describes a checkout by its uuid, with an optional consumer, status and cart; the null defaults
 * let code build one from the uuid alone.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON key shoppingCard fills shoppingCart.
 */
data class Checkout (
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("consumerUuid")
    val consumerUuid: String? = null,
    @SerializedName("status")
    val status: CheckoutStatus? = null,
    @SerializedName("shoppingCard")
    val shoppingCart: ShoppingCart? = null
) : Serializable
