/*
 * Declares abstract accessors for service keys and resource ids per BuildEnvironment. The player
 * license is the nanoStream license, built by joining the stored parts with no separator.
 */
package app.drawable

import android.text.TextUtils
import app.config.environment.BuildEnvironment

abstract class ServiceKeys {

    abstract fun getServiceKey() : String?

    abstract fun getSecondaryKey() : String?

    abstract fun getTertiaryKey() : String?

    abstract fun getServiceKeyFor(environment : BuildEnvironment): String?

    abstract fun getResourceIdFor(environment: BuildEnvironment): Int

    fun getNanoStreamLicenseKey(): String =
            TextUtils.join("", nanoStreamLicenseParts)

    companion object {
        private val nanoStreamLicenseParts: Array<String> = arrayOf(
            "<NANOSTREAM_LICENSE_KEY>"
        )
    }

    fun getPlayerLicense(): String = getNanoStreamLicenseKey()
}
