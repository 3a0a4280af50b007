/*
 * Callback interface through which a whole array of Country values is delivered at once.
 */
package app.device.api

interface DeviceListener {

    fun notifyDevices(devices: Array<Country>)
}
