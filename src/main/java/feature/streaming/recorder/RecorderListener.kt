/*
 * Listener that receives a device list or is told to clear.
 */
package feature.streaming.recorder

interface RecorderListener {
    fun setDevices(devices: List<String>)

    fun clear()
}
