/*
 * Loads the MFA activation hint and description strings from resources and passes each one through
 * whiteLabel.applyBranding before returning it, so callers get text ready to show.
 */
package app.mfa.activation

import android.content.Context
import app.branding.core.WhiteLabel
import app.drawable.StringResources
import app.session.signin.SignInItem as MfaActivationViewModelStringProvider

class ActivationTextProvider(private val context: Context, private val whiteLabel: WhiteLabel) : MfaActivationViewModelStringProvider {

    /**
     * Both getters follow the same path and differ only in the resource id they read.
     */
    override fun getHint(): String {
        val placeholder = this.context.getString(StringResources.mfa_activation_hint)
        return this.whiteLabel.applyBranding(placeholder)
    }

    override fun getDescription(): String {
        val placeholder = this.context.getString(StringResources.mfa_activation_description)
        return this.whiteLabel.applyBranding(placeholder)
    }
}
