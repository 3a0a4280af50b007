package com.dordanix.frogcam.shop.model

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dordanix.frogcam.base.api.data.device.configuration.StreamQuality
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Billing module interface.
 */
interface BillingInterface {

    /** Get synchronization time in milliseconds.  */
    fun getLastSyncTime(): Long

    /** Has active subscription.  */
    fun hasActiveSubscription(): Boolean

    /** Billing module is ready.  */
    val isReady: Boolean

    /** Get active SKU.  */
    val activeSku: SkuDetails?

    /** Get pending SKU.  */
    val pendingSku: SkuDetails?

    /** Billing client connection status.  */
    val isConnected: Boolean

    /** Connect to billing client.  */
    fun connect(context: Context): Completable

    /** Refresh products from store.  */
    fun querySkuDetails(): Single<List<SkuDetails>>

    /** Fetch existing product purchases.  */
    fun queryPurchases(): Single<List<Purchase>>

    /** Get SKU details.  */
    val skuDetails: List<SkuDetails>

    /** Launch purchase flow.  */
    fun launchPurchase(activity: Activity, sku: String, details: SkuDetails?): Single<Purchase>

    /** Adjust the given stream quality.  */
    fun limitQuality(quality: StreamQuality): StreamQuality
}
