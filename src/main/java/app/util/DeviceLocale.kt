package app.util

import app.model.DeviceIdProvider
import java.util.Locale

object DeviceLocale : DeviceIdProvider {
    override fun getId() = Locale.getDefault().language.toLowerCase()
}
