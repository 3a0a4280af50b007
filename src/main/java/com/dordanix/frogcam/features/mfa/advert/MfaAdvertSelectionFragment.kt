/*
 * Sets up MfaSelectionBaseFragment for the advert flow with its layout, its screen name and a
 * navigator that Koin resolves under the "Advert" qualifier. newInstance hands the phone number to
 * the base class.
 */
package com.dordanix.frogcam.features.mfa.advert

import com.dordanix.frogcam.R
import app.mfa.selection.MfaSelectionBaseFragment
import app.session.register.RegisterView as MfaSelectionNavigator
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

class MfaAdvertSelectionFragment : MfaSelectionBaseFragment() {

    override val layoutId: Int
        get() = R.layout.mfa_advert_selection_fragment

    companion object {
        fun newInstance(phoneNumber: String) =
            MfaAdvertSelectionFragment().apply {
                // The number is set on the new instance through the base class setter before any
                // transaction adds the fragment.
                setPhoneNumber(phoneNumber)
            }
    }

    override fun createNavigator(): MfaSelectionNavigator =
        get("Advert") {
            parametersOf(baseActivity,
                parentFragmentManager)
        }


    override fun getScreenName() = "2FA Advert Selection"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
