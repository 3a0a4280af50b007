package com.dordanix.frogcam.shop

import android.os.Bundle
import app.drawable.AppLayoutIds
import app.drawable.FrogCamApplication
import app.drawable.ViewIds
import com.android.billingclient.api.Purchase
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.WebViewFragment
import com.dordanix.frogcam.shop.model.BillingInterface
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

/**
 * Native shop activity.
 */
class NativeShopActivity : BaseActivity() {

    /**
     * List to Completable.
     */
    private object BillingListToCompletable : Function<List<Purchase>, CompletableSource> {
        /**
         * Purchases are fetched only so the chain completes after they load; the list itself is
         * discarded.
         */
        override fun apply(t: List<Purchase>): Completable {
            return Completable.complete()
        }
    }

    /** Activity is resumed.  */
    private var resumed = false

    /** Disposables.  */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a logged-in user the layout is never set and the rest of setup is skipped.
        if (!ensureLoggedIn()) {
            return
        }

        // Apply layout
        setContentView(AppLayoutIds.native_shop_activity)

        setHomeButtonEnabled(false)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        // Cleared rather than disposed so the container can take new subscriptions on the next
        // resume; onDestroy disposes it for good.
        resumed = false

        // Drop subscriptions while paused
        disposables.clear()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Subscriptions are rebuilt on every resume because onPause clears them, including those
        // on fragment subjects.
        resumed = true

        // Get the billing module from the application.
        val billingModule = FrogCamApplication.getInstance().billing

        // Leave the shop when no billing module is available.
        if (billingModule == null) {
            onBackPressed()
            return
        }

        // Validate if already ready.
        if (billingModule.isConnected) {
            // When already connected, purchases are not queried again before choosing the screen.
            onBillingModuleReady(billingModule)
        } else {
            disposables.add(billingModule.connect(applicationContext)
                .andThen(billingModule.queryPurchases().flatMapCompletable(BillingListToCompletable))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Verify if activity is resumed
                    if (!resumed) {
                        // A result delivered after pause is ignored; the next resume starts over.
                        return@subscribe
                    }
                    onBillingModuleReady(billingModule)
                }) { throwable ->
                    // Verify if activity is resumed
                    if (!resumed) {
                        return@subscribe
                    }
                    // Any connection or purchase query failure leaves the shop.
                    onBackPressed()
                })
        }
    }

    /** Shop module is ready.  */
    private fun onBillingModuleReady(billingModule: BillingInterface) {
        // An active subscription goes straight to the success view.
        if (billingModule.hasActiveSubscription()) {
            showNativeShopSuccessFragment()
        } else {
            showNativeShopFragment()
        }
    }

    /** Show shop fragment.  */
    private fun showNativeShopFragment() {
        // Load shop fragment
        var fragment = supportFragmentManager.findFragmentByTag("FRAGMENT_SHOP") as? NativeShopFragment
        // Must be read before the fallback below makes the fragment non-null.
        val isNewFragment = fragment == null
        if (fragment == null) {
            fragment = NativeShopFragment.create()
        }

        // Listen for purchase confirmations
        disposables.add(fragment.purchaseSubject.subscribe {
            // Verify if activity is resumed
            if (!resumed) {
                return@subscribe
            }

            // Show success view
            showNativeShopSuccessFragment()
        })

        // Subscribe to link information subject
        disposables.add(fragment.informationSubject.subscribe { data ->
            // Verify if activity is resumed
            if (!resumed) {
                return@subscribe
            }

            // Push web view fragment
            val webViewFragment = WebViewFragment.newInstance(data.first, false, data.second)
            pushFragment(ViewIds.content_container, webViewFragment)
        })

        // Load fragment only when it was not found by tag
        if (!isNewFragment) {
            // A fragment found by tag is already shown; only its subjects are subscribed again, it
            // is not replaced.
            return
        }
        replaceFragment(ViewIds.content_container, fragment)
    }

    /** Show shop success fragment.  */
    private fun showNativeShopSuccessFragment() {
        // Load shop success fragment.
        var fragment = supportFragmentManager.findFragmentByTag("FRAGMENT_SUCCESS") as? ShopSuccessFragment
        // Must be read before the fallback below makes the fragment non-null.
        val isNewFragment = fragment == null
        if (fragment == null) {
            fragment = ShopSuccessFragment.newInstance()
        }

        // Listen for close button
        disposables.add(fragment.closeSubject.subscribe {
            // Verify if activity is resumed
            if (!resumed) {
                return@subscribe
            }

            // Navigate back to initial screen
            onBackPressed()
        })

        // Load fragment only when it was not found by tag.
        if (!isNewFragment) {
            // A fragment found by tag is already shown; only its close subject is subscribed
            // again.
            return
        }
        replaceFragment(ViewIds.content_container, fragment)
    }

    companion object
}
