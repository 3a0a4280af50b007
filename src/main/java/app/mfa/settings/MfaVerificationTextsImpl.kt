/*
 * Supplies the settings verification screen's texts from string resources, each run through
 * white-label branding. Descriptions that mention a number or an action are format templates: the
 * branded template is filled with the phone number or with the branded action text. This keeps
 * each description's wording in step with its action label.
 */
package app.mfa.settings

import android.content.Context
import app.drawable.StringResources
import app.branding.core.WhiteLabel
import app.session.device.DeviceInfo

class MfaVerificationTextsImpl(private val context: Context, private val whiteLabel: WhiteLabel) : DeviceInfo {

    /**
     * Returns null, so this implementation provides no confirmation description.
     */
    override fun getConfirmationDescription() = null

    override fun getPhoneNumberDescription(phoneNumber: String): String {
        val text =
                context.getString(StringResources.mfa_settings_verification_phone_number_description).let {
                    whiteLabel.applyBranding(it)
                }

        // The branded template is formatted with the number; for example, "Code sent to %s" with
        // "+15550100" gives "Code sent to +15550100".
        return java.lang.String.format(text, phoneNumber)
    }

    override fun getNoCodeReceivedAction() =
            context.getString(StringResources.mfa_settings_verification_action_no_code_received).let {
                whiteLabel.applyBranding(it)
            }

    override fun getNoCodeReceivedDescription(): String {
        val text =
                context.getString(StringResources.mfa_settings_verification_no_code_received_description).let { whiteLabel.applyBranding(it) }
        // The description embeds the same branded text that getNoCodeReceivedAction returns, so
        // the two never differ.
        return java.lang.String.format(text, getNoCodeReceivedAction())
    }

    override fun getIncorrectNumberAction() =
            context.getString(StringResources.mfa_settings_verification_action_incorrect_number).let { whiteLabel.applyBranding(it) }

    override fun getIncorrectNumberDescription(): String {
        val text =
                context.getString(StringResources.mfa_settings_verification_incorrect_number_description).let { whiteLabel.applyBranding(it) }
        return java.lang.String.format(text, getIncorrectNumberAction())
    }

}
