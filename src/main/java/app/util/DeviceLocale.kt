/*
 * Provides the device's default locale language, lowercased, as its id.
 */
package app.util

import app.model.DeviceIdProvider
import java.util.Locale

object DeviceLocale : DeviceIdProvider {
    override val id get() = Locale.getDefault().language.lowercase()
}
