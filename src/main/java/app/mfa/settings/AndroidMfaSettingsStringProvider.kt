/*
 * Loads the MFA settings description from string resources and applies the white-label branding to
 * it before returning it.
 */
package app.mfa.settings

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.core.WhiteLabel
import app.session.reset.ResetItem as MfaSettingsViewModelStringProvider

class AndroidMfaSettingsStringProvider(
    private val context: Context,
    private val whiteLabel: WhiteLabel)
    : MfaSettingsViewModelStringProvider
{
    override fun getDescription(): String
    {
        return whiteLabel.applyBranding(context.getString(R.string.mfa_settings_description))
    }

}
