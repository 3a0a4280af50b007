/*
 * Order status values; each @SerializedName gives the JSON string Gson reads and writes, e.g.
 * "PaymentFailed" maps to PAYMENT_FAILED.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class OrderStatus2{
    @SerializedName("Commissioned")
    COMMISSIONED,
    @SerializedName("Charged")
    CHARGED,
    @SerializedName("PaymentFailed")
    PAYMENT_FAILED,
    @SerializedName("Terminated")
    TERMINATED
}
