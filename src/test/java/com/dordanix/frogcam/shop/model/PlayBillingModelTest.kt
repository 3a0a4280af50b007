package com.dordanix.frogcam.shop.model

import com.dordanix.frogcam.base.api.data.device.configuration.StreamQuality
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayBillingModelTest {

    @Test
    fun withoutAStoreTheUserHasNotPaidAndHighQualityIsCapped() {
        val billing = PlayBillingModel(listOf("frogcam.premium.month"))

        assertTrue(billing.connect(RuntimeEnvironment.getApplication()).blockingGet() != null)
        assertFalse(billing.isConnected)
        assertTrue(billing.queryPurchases().blockingGet().isEmpty())
        assertFalse(billing.hasActiveSubscription())
        assertEquals(StreamQuality.MEDIUM, billing.limitQuality(StreamQuality.HIGH))
        assertEquals(StreamQuality.LOW, billing.limitQuality(StreamQuality.LOW))
    }
}
