/*
 * Drives a subscription shop screen: it reads two SKUs from the application's billing module,
 * shows their prices and the savings of the second, and lets the user pick one, buy it or restore
 * purchases. Click handlers set up in onViewCreated route into setSelectedSubscription,
 * handlePurchase and restorePurchase, and all three share selectedSubscription and billingModule.
 * Prices come from fillSubscriptions, which runs once when the view is created and again after
 * onResume triggers a SKU query. Results go out through two public subjects: purchaseSubject for a
 * purchase or restore that succeeded, and informationSubject for legal-document links.
 */
package com.dordanix.frogcam.shop

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import analytics.event.EventBuilder
import app.drawable.AppLayoutIds
import app.drawable.FrogCamApplication
import app.drawable.DrawableIds
import app.drawable.StringResources
import app.drawable.ViewIds
import com.android.billingclient.api.SkuDetails
import com.dordanix.frogcam.base.Button
import com.dordanix.frogcam.base.ClickSpan
import com.dordanix.frogcam.base.BaseFragment
import com.dordanix.frogcam.base.UserSession
import com.dordanix.frogcam.base.SkinStringResolver
import com.dordanix.frogcam.base.TextView
import com.dordanix.frogcam.base.dialog.AlertDialogFragment
import com.dordanix.frogcam.shop.model.BillingInterface
import com.dordanix.frogcam.shop.model.priceAmount
import com.jakewharton.rxbinding2.view.clicks
import com.zendesk.util.DigestUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.Currency

class NativeShopFragment : BaseFragment() {

  /**
   * Set in onAttach, so it is null before attachment or when the application instance is
   * unavailable; every use goes through a null check or early return.
   */
  private var billingModule: BillingInterface? = null

  /**
   * Emits true after a successful purchase, or after a restore that found at least one purchase;
   * it never emits false here.
   */
  val purchaseSubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()
  /**
   * Each emission pairs a URL from the user's profile with the display title of the document that
   * was tapped.
   */
  val informationSubject: PublishSubject<Pair<String, String>> =
    PublishSubject.create<Pair<String, String>>()

  /**
   * Holds the SKU the user picked, or the default picked by fillSubscriptions. handlePurchase buys
   * exactly this SKU.
   */
  private var selectedSubscription: SkuDetails? = null
  /**
   * Recreated for each view in onCreateView and disposed in onDestroyView, so click subscriptions
   * end with the view they belong to.
   */
  private var viewDisposables: CompositeDisposable? = null

  companion object {

    fun create(): NativeShopFragment {
      return NativeShopFragment()
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The billing module is cached at attachment so that both onResume and the click handlers see
    // the same instance.
    billingModule = getAppInstance()?.billing
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Without this call onCreateOptionsMenu is never invoked, and the close item would not appear.
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    val closeItem = menu.add(
      Menu.NONE,
      ViewIds.action_close_shop,
      1,
      getString(StringResources.close)
    )
    closeItem.setIcon(DrawableIds.icon_nav_close)
    closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // A fresh container is needed because a disposed CompositeDisposable cannot accept new
    // subscriptions when the view is recreated.
    viewDisposables = CompositeDisposable()

    return inflater.inflate(
      AppLayoutIds.native_shop_fragment,
      null,
      false
    )
  }

  override fun onDestroyView() {

    viewDisposables?.dispose()

    super.onDestroyView()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {

    // Returning false while detached lets other handlers process the item.
    val activity = activity ?: return false

    if (item.itemId == ViewIds.action_close_shop) {

      val app = FrogCamApplication.getInstance()
      app.eventDispatcher.report(
        EventBuilder().eventForButtonTapEvent("Close - Nav", item.title.toString())
      )

      activity.onBackPressed()

      return true
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onResume() {
    super.onResume()

    baseActivity?.setTitle(
      SkinStringResolver.getInstance().resolveResId(
        FrogCamApplication.getAppContext(),
        StringResources.native_shop_title
      )
    )

    getAppInstance()?.trackScreen(
      this.getScreenName(),
      requireActivity(),
      NativeShopFragment::class.java.name
    )

    // The count is -1 when the module or its SKU list is null, so a query is started only when a
    // list exists but is empty. Null means nothing is queried here.
    val subscriptionDetailsCount = billingModule?.skuDetails?.size ?: -1

    if (subscriptionDetailsCount == 0) {
      // The query fills the price views asynchronously; when SKUs already exist, the prices set in
      // onViewCreated stand.
      refreshSubscriptions()
    }
  }

  override fun getScreenName(): String = "NativeShop"

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val app = FrogCamApplication.getInstance()
    val dispatcher = app.eventDispatcher
    val eventBuilder = EventBuilder()

    viewDisposables?.add(
      view.findViewById<View>(ViewIds.monthSubscriptionButton).clicks()
        .subscribe {

          val event = eventBuilder.eventForButtonTapEvent(
            "Subscription Month",
            view.findViewById<View>(ViewIds.monthSubscriptionButton).findViewById<TextView>(
              ViewIds.titleTextView
            ).text.toString()
          )
          dispatcher.report(event)

          // Picking the month button selects billingModule.activeSku, which
          // setSelectedSubscription also treats as the month entry when it highlights buttons.
          setSelectedSubscription(billingModule?.activeSku)
        }
    )

    viewDisposables?.add(
      view.findViewById<View>(ViewIds.yearSubscriptionButton).clicks()
        .subscribe {

          val event = eventBuilder.eventForButtonTapEvent(
            "Subscription Year",
            view.findViewById<View>(ViewIds.yearSubscriptionButton).findViewById<TextView>(
              ViewIds.titleTextView
            ).text.toString()
          )
          dispatcher.report(event)

          // The year button selects billingModule.pendingSku.
          setSelectedSubscription(billingModule?.pendingSku)
        }
    )

    viewDisposables?.add(
      view.findViewById<Button>(ViewIds.upgradeShopButton).clicks()
        .subscribe {

          val event =
            eventBuilder.eventForButtonTapEvent(
              "Upgrade",
              view.findViewById<Button>(ViewIds.upgradeShopButton).text.toString()
            )
          dispatcher.report(event)

          // Buys whatever selectedSubscription holds at this moment. If nothing has been selected,
          // nothing happens.
          handlePurchase()
        }
    )

    viewDisposables?.add(
      view.findViewById<Button>(ViewIds.restorePurchase).clicks()
        .subscribe {

          val event = eventBuilder.eventForButtonTapEvent(
            "Restore",
            view.findViewById<Button>(ViewIds.restorePurchase).text.toString()
          )
          dispatcher.report(event)

          restorePurchase()
        }
    )

    /* Setup text view */
    val termsOfServiceTitle =
      getString(StringResources.native_shop_legal_documents_terms_of_service_link)
    val privacyPolicy =
      getString(StringResources.native_shop_legal_documents_privacy_policy_link)

    view.findViewById<TextView>(ViewIds.informationTextView).text =
      getString(StringResources.native_shop_legal_documents)

    view.findViewById<TextView>(ViewIds.informationTextView)
      .addClickableSpan(termsOfServiceTitle, object : ClickSpan.ClickListener {

        override fun onClicked() {

          val event =
            eventBuilder.eventForButtonTapEvent("Terms of Service", termsOfServiceTitle)
          dispatcher.report(event)

          // The profile is read at click time, so the URL reflects the session as it is when the
          // span is tapped.
          val userProfile = UserSession.getInstance().profile

          informationSubject.onNext(
            Pair(
              userProfile.termsUrl, "Terms of Service"
            )
          )
        }
      })

    view.findViewById<TextView>(ViewIds.informationTextView)
      .addClickableSpan(privacyPolicy, object : ClickSpan.ClickListener {

        override fun onClicked() {

          val event =
            eventBuilder.eventForButtonTapEvent("Privacy Policy", privacyPolicy)
          dispatcher.report(event)

          val userProfile = UserSession.getInstance().profile

          informationSubject.onNext(
            Pair(
              userProfile.privacyUrl,
              "Privacy Policy"
            )
          )
        }
      })

    /* Setup subscription buttons */
    view.findViewById<View>(ViewIds.monthSubscriptionButton)
      .findViewById<TextView>(ViewIds.titleTextView).setText(
      getString(StringResources.native_shop_subscription_month_title)
    )
    // Prices are cleared and the savings label hidden, so the view shows no stale values if
    // fillSubscriptions returns early.
    view.findViewById<View>(ViewIds.monthSubscriptionButton)
      .findViewById<TextView>(ViewIds.priceTextView).setText(null)
    view.findViewById<View>(ViewIds.yearSubscriptionButton)
      .findViewById<TextView>(ViewIds.titleTextView).setText(
      getString(StringResources.native_shop_subscription_year_title)
    )
    view.findViewById<View>(ViewIds.yearSubscriptionButton)
      .findViewById<TextView>(ViewIds.priceTextView).setText(null)
    view.findViewById<TextView>(ViewIds.savingsTextView).visibility = View.GONE

    /* Update price views */
    fillSubscriptions()
  }

  private fun fillSubscriptions() {

    // If either SKU is missing, the method stops here and the placeholders set in onViewCreated
    // stay visible.
    val monthSubscription = billingModule?.activeSku ?: return
    val yearSubscription = billingModule?.pendingSku ?: return

    val monthPrice = monthSubscription.priceAmount
    val yearPrice = yearSubscription.priceAmount
    val annualMonthPrice = monthPrice * 12

    // Example: a month price of 5 gives an annual month price of 60. A year price of 48 then gives
    // (60 − 48) / 60 × 100 = 20, shown as 20 after toInt truncation.
    val savingsValue = ((annualMonthPrice - yearPrice) / annualMonthPrice) * 100.0

    // The year button shows a per-month equivalent, for example 48 / 12 = 4.
    val monthValue = yearPrice / 12.0

    // The month SKU's currency supplies the symbol for both buttons.
    val currencyInstance = Currency.getInstance(monthSubscription.priceCurrencyCode)

    val currencySymbol = currencyInstance.symbol

    /* Update subscription buttons */
    requireView().findViewById<View>(
      ViewIds.monthSubscriptionButton
    )
      .findViewById<TextView>(ViewIds.priceTextView).text =
      getString(
        StringResources.native_shop_subscription_value_format,
        currencySymbol,
        monthSubscription.priceAmount
      )
    requireView().findViewById<View>(
      ViewIds.yearSubscriptionButton
    )
      .findViewById<TextView>(ViewIds.priceTextView).text =
      getString(
        StringResources.native_shop_subscription_value_format,
        currencySymbol,
        monthValue
      )
    requireView().findViewById<TextView>(ViewIds.savingsTextView).visibility = View.VISIBLE
    requireView().findViewById<TextView>(ViewIds.savingsTextView).text =
      getString(
        StringResources.native_shop_subscription_savings_format,
        savingsValue.toInt()
      )

    // A selection made earlier survives a refresh; the year SKU is only the default when nothing
    // was chosen yet.
    setSelectedSubscription(selectedSubscription ?: yearSubscription)
  }

  private fun setSelectedSubscription(subscription: SkuDetails?) {
    // The selection is stored before any checks, so it is kept even when the early return below
    // skips the view update.
    selectedSubscription = subscription

    val defaultSubscription = billingModule?.activeSku ?: return

    // A null subscription changes no button state. Any SKU whose id differs from activeSku's id
    // highlights the year button.
    if (subscription != null) {
      when (subscription.sku) {

        defaultSubscription.sku -> {
          requireView().findViewById<View>(ViewIds.monthSubscriptionButton)
            .isSelected =
            true
          requireView().findViewById<View>(ViewIds.yearSubscriptionButton)
            .isSelected =
            false
        }
        else -> {
          requireView().findViewById<View>(ViewIds.monthSubscriptionButton)
            .isSelected =
            false
          requireView().findViewById<View>(ViewIds.yearSubscriptionButton).isSelected =
            true
        }
      }
    }
  }

  private fun handlePurchase() {

    val activity = activity ?: return

    val billingModule = billingModule ?: return

    val subscription = selectedSubscription ?: return

    val globals = UserSession.getInstance()
    // The user's uuid is hashed with SHA-256 before it goes to the billing call; with no user, an
    // empty string is passed.
    val userIdentifier = globals.getUser()?.uuid?.let { DigestUtils.sha256(it) } ?: ""

    billingModule.launchPurchase(activity, userIdentifier, subscription)
      .subscribe({

        purchaseSubject.onNext(true)
      }, {

        // The error dialog is shown only while the fragment is resumed; a failure after pause or
        // detachment is dropped silently.
        if (!isResumed) return@subscribe

        val title = getString(StringResources.error_api_generic_title)
        val message = getString(StringResources.native_shop_error_purchase_failed)
        AlertDialogFragment.newInstance(title, message).show(parentFragmentManager, null)
      })
  }

  private fun refreshSubscriptions() {
    // Results are observed on the main thread because fillSubscriptions writes to views. Errors
    // are ignored, so the placeholders remain.
    billingModule?.querySkuDetails()?.observeOn(AndroidSchedulers.mainThread())
      ?.subscribe({

        fillSubscriptions()
      }, { })
  }

  private fun restorePurchase() {
    billingModule?.queryPurchases()?.subscribe({

      // Any non-empty purchase list counts as a successful restore. An empty list gets a hint
      // dialog rather than an error dialog.
      if (it.isNotEmpty()) {
        purchaseSubject.onNext(true)
      } else {
        if (!isResumed) return@subscribe

        val title = getString(StringResources.hint)
        val message = getString(StringResources.native_shop_error_restore_no_purchases)
        AlertDialogFragment.newInstance(title, message).show(parentFragmentManager, null)
      }
    }, {

      // A restore failure shows its own message, separate from the message for a restore that
      // found no purchases.
      if (!isResumed) return@subscribe

      val title = getString(StringResources.error_api_generic_title)
      val message = getString(StringResources.native_shop_error_restore_failed)
      AlertDialogFragment.newInstance(title, message).show(parentFragmentManager, null)
    })
  }
}
