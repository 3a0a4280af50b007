package app.strings

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.AppInfo

class CountryNameProvider(private val context: Context) : AppInfo {
    override val appName: String
        get() = context.getString(R.string.country_de)
}
