/*
 * A Recorder that also emits a stream of Double level readings.
 */
package feature.streaming.recorder

import io.reactivex.Observable

interface VideoRecorder : Recorder {
    fun observeLevel(): Observable<Double>
}
