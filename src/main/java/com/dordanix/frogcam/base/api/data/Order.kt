/*
 * An order as Gson maps it: number, date and two separate status enums.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class Order (
        @SerializedName("fulfillStatus")
        val fulfillmentStatus: OrderStatus,
        @SerializedName("orderDate")
        val orderDate: Date,
        @SerializedName("orderNumber")
        val orderNumber: String,
        @SerializedName("orderStatus")
        val orderStatus: OrderStatus2
) : Serializable
