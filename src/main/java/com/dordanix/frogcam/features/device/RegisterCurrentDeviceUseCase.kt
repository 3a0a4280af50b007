package com.dordanix.frogcam.features.device

/** Registers this phone as a new camera: the one DeviceRegistration under the name RecordViewModelImpl imports. */
typealias RegisterCurrentDeviceUseCase = app.device.streams.DeviceRegistration
