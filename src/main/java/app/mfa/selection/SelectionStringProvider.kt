/*
 * Supplies the title and description for the MFA selection screen, reading each from string
 * resources and passing it through the white-label branding before returning it.
 */
package app.mfa.selection

import android.content.Context
import app.branding.core.WhiteLabel
import app.drawable.StringResources
import app.session.register.RegisterItem as MfaSelectionViewModelStringProvider

class SelectionStringProvider constructor(
    private val context: Context,
    private val whiteLabel: WhiteLabel
) : MfaSelectionViewModelStringProvider {

    override fun getDescription(): String {
        return whiteLabel.applyBranding(context.getString(StringResources.mfa_selection_description))
    }

    override fun getTitle(): String {
        return whiteLabel.applyBranding(context.getString(StringResources.mfa_selection_title))
    }
}
