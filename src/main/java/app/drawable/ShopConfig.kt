/*
 * Shop and feature settings, here supplied by ResourceShopConfig from resources: countries, flags,
 * tour hardware type, shop activity and partner name.
 */
package app.drawable

import android.app.Activity
import app.device.api.DeviceKind
import com.dordanix.frogcam.tour.HardwareType

interface ShopConfig {
    val countries: ArrayList<DeviceKind>
    val showClips: Boolean
    val showAds: Boolean
    val tourType: HardwareType
    val useFormalStrings: Boolean
    val shopActivity: Class<out Activity>
    val partnerFor: String
    val socialMediaLogin: Boolean
}
