/*
 * Contract for a recorder: set its source and devices, start and stop it, observe its state, then
 * reset or release it.
 */
package feature.streaming.recorder

import app.stream.StreamUrls
import io.reactivex.Observable

interface Recorder {
    fun reset()

    fun setSource(source: StreamUrls?)

    fun setDevices(devices: List<String>)

    fun observeState(): Observable<RecorderState>

    fun release()

    fun start()

    fun stop()
}
