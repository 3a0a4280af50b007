/*
 * Builds a user-agent string from the package name, the installed version name and buildVersion.
 */
package app.net.client

import android.content.pm.PackageManager
import com.evvoto.businesslogic.api.UserAgentProvider

class UserAgentProviderImpl(
    private val packageManager: PackageManager,
    private val packageName: String,
    private val buildVersion: String
) : UserAgentProvider {

    override fun get(): String {
        // A failed package lookup gives "unknown"; for example, "a.b", "1.0" and "9" produce
        // "a.b/1.0 (Android; 9)".
        val version =
            runCatching { packageManager.getPackageInfo(packageName, 0).versionName }
                .getOrDefault("unknown")
        return String.format("%s/%s (Android; %s)", packageName, version, buildVersion)
    }
}
