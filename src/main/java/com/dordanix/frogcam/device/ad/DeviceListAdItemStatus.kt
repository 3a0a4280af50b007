/*
 * Lifecycle of one list ad slot: UNDEFINED, LOADING, then READY or ERROR.
 */
package com.dordanix.frogcam.device.ad

internal enum class DeviceListAdItemStatus {
    UNDEFINED,
    LOADING,
    READY,
    ERROR
}
