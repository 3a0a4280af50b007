/*
 * Wraps an app-name source and a failure resolver and passes every string they return through
 * whiteLabel.applyBranding before handing it back.
 */
package app.branding

import app.branding.core.WhiteLabel

class BrandedAppConfigImpl(
    private val whiteLabel: WhiteLabel,
    private val app: AppInfo,
    private val cloudFailure: CloudFailureResolver
) : BrandedAppConfig {

    override fun getAppName(): String = whiteLabel.applyBranding(app.getAppName())

    override fun resolveFailure(reason: String): Pair<String, String>? {
        // A null from the wrapped resolver is returned unchanged, so branding runs only on a
        // resolved title and message.
        val (title, message) = cloudFailure.resolveFailure(reason) ?: return null
        return Pair(
            whiteLabel.applyBranding(title),
            whiteLabel.applyBranding(message)
        )
    }
}
