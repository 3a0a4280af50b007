package com.dordanix.frogcam.device.model

import com.dordanix.frogcam.base.api.data.device.Device
import com.dordanix.frogcam.base.api.data.device.LicenseStatus
import java.util.Comparator

class DeviceComparator : Comparator<Device> {
    override fun compare(device1: Device, device2: Device): Int {
        // sort devices primarily by online/offline status
        if (device1.isOnline != device2.isOnline) {
            // Boolean compareTo ranks true above false, so swapping the arguments puts online
            // devices first.
            return device2.isOnline.compareTo(device1.isOnline)
        }

        val needsActivationA = device1.licenseStatus == LicenseStatus.NEEDS_ACTIVATION
        val needsActivationB = device2.licenseStatus == LicenseStatus.NEEDS_ACTIVATION

        // if neither device needs activation, or both do, sort by device type
        return if (needsActivationA == needsActivationB) {
            // Swapped arguments sort camera types in descending order.
            device2.cameraType.compareTo(device1.cameraType)
        }
        // otherwise devices needing activation come last
        else {
            // false sorts before true, so devices needing activation come after the rest with the
            // same online status.
            needsActivationA.compareTo(needsActivationB)
        }
    }
}
