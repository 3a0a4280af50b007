/*
 * Builds shop and feature settings from app resources. Most values are read once at construction.
 * partnerFor and shopActivity are instead recomputed on each access from values stored then.
 */
package app.drawable

import android.app.Activity
import android.content.Context
import android.os.Build
import app.device.api.DeviceKind
import com.dordanix.frogcam.R
import com.dordanix.frogcam.shop.NativeShopActivity
import com.dordanix.frogcam.shop.PaywallActivity
import com.dordanix.frogcam.shop.ShopActivity
import com.dordanix.frogcam.tour.HardwareType

class ResourceShopConfig @JvmOverloads constructor(context: Context, private val deviceModel: String? = Build.MODEL) : ShopConfig {

    private val partnerDevices: Array<String> = context.resources.getStringArray(R.array.partner_devices_medion)
    private val partnerMedionName: String = context.getString(R.string.partner_medion)
    private val partnerName: String = context.getString(R.string.partner)

    val showNativeShop: Boolean = context.resources.getBoolean(R.bool.show_native_shop)
    override val showAds: Boolean = context.resources.getBoolean(R.bool.show_ads)
    override val socialMediaLogin: Boolean = context.resources.getBoolean(R.bool.social_media_login)
    override val showClips: Boolean = context.resources.getBoolean(R.bool.show_clips)
    /**
     * The integer resource is used as an ordinal into HardwareType, so a value outside its range
     * throws when the object is built.
     */
    override val tourType: HardwareType =
            HardwareType.values()[context.resources.getInteger(R.integer.tour)]
    override val useFormalStrings: Boolean = context.resources.getBoolean(R.bool.use_formal_strings)

    override val countries: ArrayList<DeviceKind> =
            context.resources.getStringArray(R.array.country_filter).mapTo(ArrayList()) {
                // Each entry must match a DeviceKind constant name exactly, or valueOf throws
                // IllegalArgumentException.
                DeviceKind.valueOf(it)
            }
    override val partnerFor: String
        get() =
            if (partnerDevices.isNotEmpty() && !deviceModel.isNullOrEmpty() && partnerDevices.any { deviceModel.lowercase().contains(it.lowercase()) }) {
                partnerMedionName
            } else {
                partnerName
            }

    override val shopActivity: Class<out Activity>
        get() =
            if (showNativeShop) {
                NativeShopActivity::class.java
            } else {
                ShopActivity::class.java
            }

    init {
        context.getString(R.string.google_tag_manager_environment)
    }

    val paywallActivityClass: Class<out Activity> = PaywallActivity::class.java
}
