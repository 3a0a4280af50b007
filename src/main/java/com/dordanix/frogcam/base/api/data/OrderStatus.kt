/*
 * Lists order states, each mapped to the PascalCase JSON string Gson uses.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class OrderStatus {
    @SerializedName("Open")
    OPEN,
    @SerializedName("SentToFulfillment")
    SENT_TO_FULFILLMENT,
    @SerializedName("Shipped")
    SHIPPED,
    @SerializedName("Delivered")
    DELIVERED,
    @SerializedName("Done")
    DONE
}
