package com.dordanix.frogcam.shop.model

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dordanix.frogcam.base.api.data.device.configuration.StreamQuality
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

/** BillingInterface on Google Play Billing: the subscriptions [skus] of the shop and the user's purchases of them. */
class PlayBillingModel(private val skus: List<String>) : BillingInterface {

    private var client: BillingClient? = null
    private var purchases: List<Purchase> = emptyList()
    private var pendingPurchase: SingleSubject<Purchase>? = null
    private var lastSyncTime = 0L
    override var skuDetails: List<SkuDetails> = emptyList()
        private set

    override fun getLastSyncTime() = lastSyncTime

    override fun hasActiveSubscription() = purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }

    override val isReady: Boolean
        get() = isConnected && lastSyncTime > 0

    override val activeSku: SkuDetails?
        get() = skuFor(Purchase.PurchaseState.PURCHASED) ?: skuDetails.firstOrNull()

    override val pendingSku: SkuDetails?
        get() = skuFor(Purchase.PurchaseState.PENDING)

    private fun skuFor(state: Int) = purchases.filter { it.purchaseState == state }.flatMap { it.skus }
            .let { owned -> skuDetails.firstOrNull { it.sku in owned } }

    override val isConnected: Boolean
        get() = client?.isReady == true

    override fun connect(context: Context): Completable = Completable.create { emitter ->
        val billingClient = client ?: BillingClient.newBuilder(context.applicationContext).enablePendingPurchases()
                .setListener { result, updated -> onPurchasesUpdated(result, updated) }.build().also { client = it }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) emitter.onComplete()
                else emitter.tryOnError(IllegalStateException("Billing unavailable: ${result.responseCode} ${result.debugMessage}"))
            }

            override fun onBillingServiceDisconnected() {
                emitter.tryOnError(IllegalStateException("Billing service disconnected"))
            }
        })
    }

    override fun querySkuDetails(): Single<List<SkuDetails>> = Single.create { emitter ->
        val billingClient = client?.takeIf { it.isReady } ?: return@create emitter.onSuccess(skuDetails)
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.SUBS).build()
        billingClient.querySkuDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) skuDetails = details.orEmpty()
            emitter.onSuccess(skuDetails)
        }
    }

    override fun queryPurchases(): Single<List<Purchase>> = Single.create { emitter ->
        // Without a store connection there are no purchases: the user has not paid
        val billingClient = client?.takeIf { it.isReady } ?: return@create emitter.onSuccess(emptyList<Purchase>().also { purchases = it })
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, owned ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                purchases = owned
                lastSyncTime = System.currentTimeMillis()
            }
            emitter.onSuccess(purchases)
        }
    }

    override fun launchPurchase(activity: Activity, sku: String, details: SkuDetails?): Single<Purchase> {
        val billingClient = client?.takeIf { it.isReady } ?: return Single.error(IllegalStateException("Billing is not connected"))
        details ?: return Single.error(IllegalArgumentException("No subscription chosen"))
        val subject = SingleSubject.create<Purchase>().also { pendingPurchase = it }
        val result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).setObfuscatedAccountId(sku).build())
        if (result.responseCode != BillingClient.BillingResponseCode.OK) subject.onError(IllegalStateException("Purchase failed: ${result.responseCode}"))
        return subject
    }

    private fun onPurchasesUpdated(result: BillingResult, updated: List<Purchase>?) {
        val subject = pendingPurchase ?: return
        pendingPurchase = null
        val purchase = updated?.firstOrNull()
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
            purchases = purchases + purchase
            subject.onSuccess(purchase)
        } else subject.onError(IllegalStateException("Purchase failed: ${result.responseCode}"))
    }

    /** Streams above MEDIUM need a subscription. */
    override fun limitQuality(quality: StreamQuality) =
            if (quality == StreamQuality.HIGH && !hasActiveSubscription()) StreamQuality.MEDIUM else quality
}
