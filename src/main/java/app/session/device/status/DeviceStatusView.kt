/*
 * Takes a StatusNameSink to receive codes, with calls to start and stop listening.
 */
package app.session.device.status

interface DeviceStatusView {
    fun setCodeHandler(handler: StatusNameSink)
    fun startCodeListening()
    fun stopCodeListening()
}
