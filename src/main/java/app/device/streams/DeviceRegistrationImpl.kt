package app.device.streams

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.dordanix.frogcam.base.api.data.device.CreateDeviceBody
import com.dordanix.frogcam.base.api.data.device.Device
import com.dordanix.frogcam.base.api.data.device.DeviceModel
import com.dordanix.frogcam.base.api.data.device.DeviceType
import com.dordanix.frogcam.base.network.ApiFactory
import com.dordanix.frogcam.base.network.TokenType
import com.dordanix.frogcam.base.service.DeviceService
import io.reactivex.Single

/** Registers this phone as a new camera of the signed-in user (Device.registry hands it to the recorder). */
class DeviceRegistrationImpl(private val context: Context) : DeviceRegistration {

    override fun register(): Single<Device> = Single.defer {
        ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService::class.java).createDevice(CreateDeviceBody(
            Build.MODEL, Build.VERSION.RELEASE, DeviceModel.ANDROID,
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty(), Build.MODEL, DeviceType.CAMERA))
    }
}
