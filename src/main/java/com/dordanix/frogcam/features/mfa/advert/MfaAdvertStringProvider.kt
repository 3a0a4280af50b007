/*
 * Supplies the advert's description by loading the mfa_advert_description string resource and
 * passing it through whiteLabel.applyBranding, for the view model to read through
 * MfaAdvertViewModelStringProvider.
 */
package com.dordanix.frogcam.features.mfa.advert

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.core.WhiteLabel
import app.session.signout.SignOutItem as MfaAdvertViewModelStringProvider

class MfaAdvertStringProvider(
    private val context: Context,
    private val whiteLabel: WhiteLabel
) : MfaAdvertViewModelStringProvider {

    override fun getDescription(): String =
        whiteLabel.applyBranding(
            context.getString(R.string.mfa_advert_description)
        )

}
