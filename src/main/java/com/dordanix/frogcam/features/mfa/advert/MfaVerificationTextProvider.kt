package com.dordanix.frogcam.features.mfa.advert

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.core.WhiteLabel
import app.session.device.DeviceInfo

class MfaVerificationTextProvider(
    private val context: Context,
    private val whiteLabel: WhiteLabel
) : DeviceInfo {

    override fun getModel(): String =
        whiteLabel.applyBranding(
            context.getString(R.string.mfa_advert_verification_action_no_code_received)
        )

    override fun getLocation(): String? =
        null

    override fun getOwner(): String =
        String.format(
            whiteLabel.applyBranding(
                context.getString(R.string.mfa_advert_verification_incorrect_number_description)
            ),
            getId()
        )

    override fun getFirmware(): String =
        String.format(
            whiteLabel.applyBranding(
                context.getString(R.string.mfa_advert_verification_no_code_received_description)
            ),
            getModel()
        )

    override fun getId(): String =
        whiteLabel.applyBranding(
            context.getString(R.string.mfa_advert_verification_action_incorrect_number)
        )

    override fun formatName(number: String) = String.format(
        whiteLabel.applyBranding(
            context.getString(R.string.mfa_advert_verification_phone_number_description)
        ),
        number
    )
}
