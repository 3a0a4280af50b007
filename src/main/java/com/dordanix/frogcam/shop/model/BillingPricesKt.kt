package com.dordanix.frogcam.shop.model

import com.android.billingclient.api.c_2

/** Get price amount.  */
val c_2.priceAmount: Double
    get() = a() / 1000000.0
