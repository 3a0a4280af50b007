package app.mfa.verification

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.core.WhiteLabel
import app.session.device.DeviceInfo

class VerificationTexts(private val context: Context, private val whiteLabel: WhiteLabel) : DeviceInfo {

    // Authentication has no confirmation text.
    override fun getLocation(): String? = null

    override fun formatName(phoneNumber: String): String {
        val text = whiteLabel.applyBranding(context.getString(R.string.mfa_authentication_verification_phone_number_description))
        return text.format(phoneNumber)
    }

    override fun getId(): String {
        return whiteLabel.applyBranding(context.getString(R.string.mfa_authentication_verification_action_incorrect_number))
    }

    override fun getModel(): String {
        return whiteLabel.applyBranding(context.getString(R.string.mfa_authentication_verification_action_no_code_received))
    }

    override fun getFirmware(): String {
        val text = whiteLabel.applyBranding(context.getString(R.string.mfa_authentication_verification_no_code_received_description))
        return text.format(getModel())
    }

    override fun getOwner(): String {
        val text = whiteLabel.applyBranding(context.getString(R.string.mfa_authentication_verification_incorrect_number_description))
        return text.format(getId())
    }
}
