/*
 * Hosts an MVVM screen whose view and view model are both built by Koin when MvvmFragment calls
 * createView and createViewModel. The view's parameter is the fragment's root view, and the view
 * model's parameter is this fragment. The fragment turns on options menu callbacks when it is
 * created and hides the action bar whenever it resumes.
 */
package com.dordanix.frogcam.features.mfa.advert

import android.os.Bundle
import app.drawable.MvvmFragment
import com.dordanix.frogcam.R
import app.session.signout.SignOutPresenter as MfaAdvertView
import app.session.signout.SignOutScreen as MfaAdvertViewModel
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

class MfaAdvertFragment : MvvmFragment<MfaAdvertViewModel, MfaAdvertView>() {

    override val layoutId: Int
        get() = R.layout.mfa_advert_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // baseActivity may be null, and the safe call then leaves the action bar as it is.
        baseActivity?.hideActionBar()
    }

    override fun createView(): MfaAdvertView {
        // Without a view the exception object itself is handed on as the parameter; it is not thrown.
        val fragmentView: Any = view ?: IllegalStateException("view not yet loaded!")
        // The parameter is typed Any, so the Koin definition gets either the root View or the
        // exception object.
        return get {
            parametersOf(fragmentView)
        }
    }

    override fun createViewModel(): MfaAdvertViewModel =
        get {
            // The view model definition gets this fragment as its only parameter.
            parametersOf(this)
        }

    override fun getScreenName() = "2FA Advert"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
