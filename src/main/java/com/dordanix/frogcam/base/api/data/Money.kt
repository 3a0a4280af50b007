/*
 * A money amount and its currency string; BigDecimal keeps decimal amounts exact instead of
 * rounding them as Double would.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal

data class Money(
        @SerializedName("currency")
        val currency: String,
        @SerializedName("amount")
        val amount: BigDecimal
) : Serializable
