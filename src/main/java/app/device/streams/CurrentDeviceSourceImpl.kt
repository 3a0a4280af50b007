/*
 * Exposes the session's last device, if there is one, as a Maybe.
 */
package app.device.streams

import com.dordanix.frogcam.base.UserSession
import com.dordanix.frogcam.base.api.data.device.Device
import io.reactivex.Maybe

class CurrentDeviceSourceImpl(
        private val globals: UserSession
) : CurrentDeviceSource {

    override fun get(): Maybe<Device> {
        // lastDevice is read when get is called, not on subscription, and null gives an empty
        // Maybe.
        return globals.lastDevice?.let { Maybe.just(it) } ?: Maybe.empty()
    }
}
