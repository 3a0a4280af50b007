/*
 * Callback that receives each code string from a listener.
 */
package app.session.device.status

interface StatusNameSink {
    fun onCodeReceived(code: String)
}
