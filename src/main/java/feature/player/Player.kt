/*
 * Contract for playback: prepare a source from stream URLs with transport, latency and resume
 * flags, then play, stop, release and observe state.
 */
package feature.player

import app.stream.StreamUrls
import io.reactivex.Observable

interface Player {
    fun prepare(urls: StreamUrls, preferTcp: Boolean, useLowLatency: Boolean, resume: Boolean)

    fun observeState(): Observable<PlayerState>

    fun play()

    fun stop()

    fun release()

    fun getSource(): StreamUrls?
}
