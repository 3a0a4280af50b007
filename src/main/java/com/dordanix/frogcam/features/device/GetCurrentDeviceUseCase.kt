package com.dordanix.frogcam.features.device

import com.dordanix.frogcam.base.api.data.device.Device
import io.reactivex.Maybe

/** This phone as a camera of the signed-in account: empty when it was never registered. */
interface GetCurrentDeviceUseCase {
    fun get(): Maybe<Device>
}
