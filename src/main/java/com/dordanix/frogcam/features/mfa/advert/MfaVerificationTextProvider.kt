/*
 * Builds the branded texts for the verification screen, each from a string resource passed through
 * whiteLabel.applyBranding. The two description methods format their branded template with the
 * matching action text, so the action wording appears inside its description.
 */
package com.dordanix.frogcam.features.mfa.advert

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.core.WhiteLabel
import app.session.device.DeviceInfo

class MfaVerificationTextProvider(
    private val context: Context,
    private val whiteLabel: WhiteLabel
) : DeviceInfo {

    override fun getNoCodeReceivedAction(): String =
        whiteLabel.applyBranding(
            context.getString(R.string.mfa_advert_verification_action_no_code_received)
        )

    /**
     * No confirmation description exists here, so callers receive null and must handle having no
     * text.
     */
    override fun getConfirmationDescription(): String? =
        null

    /**
     * Branding runs on the template before formatting, and the inserted action text is branded by
     * its own call, so applyBranding never sees the combined string.
     */
    override fun getIncorrectNumberDescription(): String =
        String.format(
            whiteLabel.applyBranding(
                context.getString(R.string.mfa_advert_verification_incorrect_number_description)
            ),
            getIncorrectNumberAction()
        )

    override fun getNoCodeReceivedDescription(): String =
        String.format(
            whiteLabel.applyBranding(
                context.getString(R.string.mfa_advert_verification_no_code_received_description)
            ),
            getNoCodeReceivedAction()
        )

    override fun getIncorrectNumberAction(): String =
        whiteLabel.applyBranding(
            context.getString(R.string.mfa_advert_verification_action_incorrect_number)
        )

    /**
     * The number is inserted after branding, so applyBranding never alters it.
     */
    override fun getPhoneNumberDescription(number: String) = String.format(
        whiteLabel.applyBranding(
            context.getString(R.string.mfa_advert_verification_phone_number_description)
        ),
        number
    )
}
