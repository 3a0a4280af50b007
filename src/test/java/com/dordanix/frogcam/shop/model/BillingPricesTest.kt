package com.dordanix.frogcam.shop.model

import com.android.billingclient.api.SkuDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingPricesTest {

    @Test
    fun priceAmountIsTheCurrentPriceInCurrencyUnits() {
        val sku = SkuDetails("""{"productId":"premium_month","type":"subs","price":"4,99 €",
            "price_amount_micros":4990000,"price_currency_code":"EUR","original_price":"5,99 €",
            "original_price_micros":5990000,"introductoryPriceAmountMicros":990000}""")
        assertEquals(4.99, sku.priceAmount, 1e-9)
    }
}
