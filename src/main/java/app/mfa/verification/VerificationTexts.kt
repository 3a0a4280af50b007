/*
 * Supplies the user-facing texts for the authentication verification screen, built from
 * authentication string resources. Each resource is branded through WhiteLabel, and descriptions
 * are then filled by String.format with the phone number or the matching action label.
 */
package app.mfa.verification

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.core.WhiteLabel
import app.session.device.DeviceInfo

class VerificationTexts(private val context: Context, private val whiteLabel: WhiteLabel) : DeviceInfo {

    // Authentication has no confirmation text.
    override fun getConfirmationDescription(): String? = null

    override fun getPhoneNumberDescription(phoneNumber: String): String {
        val text = whiteLabel.applyBranding(context.getString(R.string.mfa_authentication_verification_phone_number_description))
        return text.format(phoneNumber)
    }

    override fun getIncorrectNumberAction(): String {
        return whiteLabel.applyBranding(context.getString(R.string.mfa_authentication_verification_action_incorrect_number))
    }

    override fun getNoCodeReceivedAction(): String {
        return whiteLabel.applyBranding(context.getString(R.string.mfa_authentication_verification_action_no_code_received))
    }

    override fun getNoCodeReceivedDescription(): String {
        val text = whiteLabel.applyBranding(context.getString(R.string.mfa_authentication_verification_no_code_received_description))
        // The description quotes the branded no-code action label, so changing that action
        // resource also changes this text.
        return text.format(getNoCodeReceivedAction())
    }

    override fun getIncorrectNumberDescription(): String {
        val text = whiteLabel.applyBranding(context.getString(R.string.mfa_authentication_verification_incorrect_number_description))
        // The incorrect-number description likewise embeds its own action label as the single
        // format argument.
        return text.format(getIncorrectNumberAction())
    }
}
