/*
 * Contract for observing a record device's ping state by its UUID, emitting whether it needs an
 * update.
 */
package feature.streaming.recorder

import io.reactivex.Observable
import java.util.concurrent.TimeUnit

interface PingRecordDeviceUseCase {
    companion object {
        val defaultTimeUnit = TimeUnit.MILLISECONDS
    }


    /**
     * If the caller sets neither interval nor timeUnit, the interval is 50 milliseconds.
     */
    fun observePing(
        deviceUuid: String,
        interval: Long = 50,
        timeUnit: TimeUnit = defaultTimeUnit
    ): Observable<PingState>
}
