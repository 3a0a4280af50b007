package com.dordanix.frogcam.features.mfa.advert

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.core.WhiteLabel
import com.evvoto.businesslogic.features.mfa.advert.MfaAdvertViewModelStringProvider

class MfaAdvertStringProvider(
    private val context: Context,
    private val whiteLabel: WhiteLabel
) : MfaAdvertViewModelStringProvider {

    override val description: String
        get() = whiteLabel.applyBranding(
            context.getString(R.string.mfa_advert_description)
        )

}
