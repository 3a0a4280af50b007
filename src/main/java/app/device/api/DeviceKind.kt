/*
 * Device kinds that DeviceRemoteApi queries can exclude from their results.
 */
package app.device.api

enum class DeviceKind {

    NON_HARDWARE,
    NON_HARDWARE_2,
    HARDWARE
}
