package com.dordanix.frogcam.features.device

/** This phone as a camera of the signed-in account: the one CurrentDeviceSource under the name RecordViewModelImpl imports. */
typealias GetCurrentDeviceUseCase = app.device.streams.CurrentDeviceSource
