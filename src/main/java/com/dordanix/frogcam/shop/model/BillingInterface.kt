package com.dordanix.frogcam.shop.model

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.b_2
import com.android.billingclient.api.c_2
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
    fun getActiveSku(): c_2?

    /** Get pending SKU.  */
    fun getPendingSku(): c_2?

    /** Billing client connection status.  */
    val isConnected: Boolean

    /** Connect to billing client.  */
    fun connect(context: Context): Completable

    /** Refresh products from store.  */
    fun querySkuDetails(): Single<List<c_2>>

    /** Fetch existing product purchases.  */
    fun queryPurchases(): Single<List<b_2>>

    /** Get SKU details.  */
    fun getSkuDetails(): List<c_2>

    /** Launch purchase flow.  */
    fun launchPurchase(activity: Activity, sku: String, details: c_2?): Single<b_2>

    /** Adjust the given stream quality.  */
    fun adjustStreamQuality(quality: StreamQuality): StreamQuality
}
