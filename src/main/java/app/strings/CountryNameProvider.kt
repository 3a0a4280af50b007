/*
 * Answers the app name request with the country_de string resource.
 */
package app.strings

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.AppInfo

class CountryNameProvider(private val context: Context) : AppInfo {
    override fun getAppName(): String =
        context.getString(R.string.country_de)
}
