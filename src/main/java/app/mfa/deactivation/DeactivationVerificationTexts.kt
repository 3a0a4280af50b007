/*
 * Supplies the user-facing texts for the deactivation verification screen. Each string resource is
 * passed through white-label branding before use. Description templates are then filled by
 * String.format, either with the phone number or with the matching action label built by this same
 * class. As a result, an action label and the description that quotes it always go through the
 * same branding.
 */
package app.mfa.deactivation

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.core.WhiteLabel
import app.session.device.DeviceInfo

class DeactivationVerificationTexts(
    private val context: Context,
    private val whiteLabel: WhiteLabel
) :
    DeviceInfo {

    override fun getPhoneNumberDescription(phoneNumber: String): String {
        val text =
            whiteLabel.applyBranding(context.getString(R.string.mfa_deactivation_verification_phone_number_description))
        return text.format(phoneNumber)
    }

    override fun getIncorrectNumberAction(): String {
        return whiteLabel.applyBranding(context.getString(R.string.mfa_deactivation_verification_action_incorrect_number))
    }

    override fun getNoCodeReceivedAction(): String {
        return whiteLabel.applyBranding(context.getString(R.string.mfa_deactivation_verification_action_no_code_received))
    }

    override fun getIncorrectNumberDescription(): String {
        val text =
            whiteLabel.applyBranding(context.getString(R.string.mfa_deactivation_verification_incorrect_number_description))
        // The action label is the format argument, so a template such as "Tap %s" has the branded
        // incorrect-number action text inserted inline.
        return text.format(getIncorrectNumberAction())
    }

    override fun getNoCodeReceivedDescription(): String {
        val text =
            whiteLabel.applyBranding(context.getString(R.string.mfa_deactivation_verification_no_code_received_description))
        return text.format(getNoCodeReceivedAction())
    }

    override fun getConfirmationDescription(): String {
        return whiteLabel.applyBranding(context.getString(R.string.mfa_deactivation_verification_confirmation_description))
    }
}
