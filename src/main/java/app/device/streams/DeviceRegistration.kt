/*
 * Declares a registration step that yields one registered device.
 */
package app.device.streams

import com.dordanix.frogcam.base.api.data.device.Device
import io.reactivex.Single

interface DeviceRegistration{
    fun register(): Single<Device>
}
