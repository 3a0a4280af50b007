/*
 * Brands a string by passing it, with the held Context, to the skin resolver.
 */
package app.strings

import android.content.Context
import app.branding.core.WhiteLabel
import com.dordanix.frogcam.base.SkinStringResolver

class BrandedStringProviderImpl(private val context: Context, private val skin:SkinStringResolver) : WhiteLabel {
    override fun applyBranding(whiteLabelString: String): String = skin.resolveText(context, whiteLabelString)
}
