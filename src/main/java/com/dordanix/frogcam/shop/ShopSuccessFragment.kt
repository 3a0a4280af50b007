package com.dordanix.frogcam.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.drawable.StringResources
import app.drawable.ViewIds
import com.dordanix.frogcam.R
import com.dordanix.frogcam.base.BaseFragment
import io.reactivex.subjects.PublishSubject

/** Shown when the user's subscription is active; its button closes the shop. */
class ShopSuccessFragment : BaseFragment() {

    val closeSubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.shop_success_fragment, container, false)
        view.findViewById<View>(ViewIds.usePremiumButton)?.setOnClickListener { closeSubject.onNext(true) }
        return view
    }

    override fun onResume() {
        super.onResume()
        baseActivity?.setTitle(StringResources.native_shop_success_title)
    }

    override fun getScreenName(): String = "NativeShopSuccess"

    companion object {
        fun newInstance(): ShopSuccessFragment = ShopSuccessFragment()
    }
}
