/*
 * Declares a source that may or may not yield the current device.
 */
package app.device.streams

import com.dordanix.frogcam.base.api.data.device.Device
import io.reactivex.Maybe

interface CurrentDeviceSource {
    fun get(): Maybe<Device>
}
