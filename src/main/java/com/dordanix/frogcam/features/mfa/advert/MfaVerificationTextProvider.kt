package com.dordanix.frogcam.features.mfa.advert

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.core.WhiteLabel
import app.session.device.DeviceInfo

class MfaVerificationTextProvider(
    private val context: Context,
    private val whiteLabel: WhiteLabel
) : DeviceInfo {

    override val model: String
        get() = whiteLabel.applyBranding(
            context.getString(R.string.mfa_advert_verification_action_no_code_received)
        )

    override val location: String?
        get() = null

    override val owner: String
        get() = String.format(
            whiteLabel.applyBranding(
                context.getString(R.string.mfa_advert_verification_incorrect_number_description)
            ),
            id
        )

    override val firmware: String
        get() = String.format(
            whiteLabel.applyBranding(
                context.getString(R.string.mfa_advert_verification_no_code_received_description)
            ),
            model
        )

    override val id: String
        get() = whiteLabel.applyBranding(
            context.getString(R.string.mfa_advert_verification_action_incorrect_number)
        )

    override fun formatName(number: String) = String.format(
        whiteLabel.applyBranding(
            context.getString(R.string.mfa_advert_verification_phone_number_description)
        ),
        number
    )
}
