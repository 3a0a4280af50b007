/*
 * Unpaid invoices together with one total Money amount; both properties are var, so holders can
 * replace them.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OutstandingInvoices(
        @SerializedName("invoices")
        var invoices: Invoices,
        @SerializedName("totalAmount")
        var totalAmount: Money
) : Serializable
