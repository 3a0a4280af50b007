package com.dordanix.frogcam.shop.model

import com.android.billingclient.api.SkuDetails

/** Get price amount.  */
val SkuDetails.priceAmount: Double
    get() = priceAmountMicros / 1000000.0
