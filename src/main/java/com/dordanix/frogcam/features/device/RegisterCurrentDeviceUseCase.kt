package com.dordanix.frogcam.features.device

import com.dordanix.frogcam.base.api.data.device.Device
import io.reactivex.Single

/** Registers this phone as a new camera of the signed-in account. */
interface RegisterCurrentDeviceUseCase {
    fun register(): Single<Device>
}
