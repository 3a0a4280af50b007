/*
 * Lists checkout states, each tied to the PascalCase JSON string Gson uses. The JSON names drop
 * the underscores of the constants, so PaymentAuthorized maps to PAYMENT_AUTHORIZED.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class CheckoutStatus {
    @SerializedName("Unknown")
    UNKNOWN,
    @SerializedName("Pending")
    PENDING,
    @SerializedName("PaymentAuthorized")
    PAYMENT_AUTHORIZED,
    @SerializedName("PaymentPending")
    PAYMENT_PENDING,
    @SerializedName("Completed")
    COMPLETED,
    @SerializedName("Cancelled")
    CANCELLED,
    @SerializedName("Expired")
    EXPIRED
}
