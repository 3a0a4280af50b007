/*
 * Stops a NanoStreamer through a Callable. An IllegalStateException from stop is logged to
 * Crashlytics and swallowed, so the call returns normally; other exceptions still propagate.
 */
package com.dordanix.frogcam.streaming.recorder

import com.crashlytics.android.Crashlytics
import java.util.concurrent.Callable
import net.lanvarel.nanoStream.streamer.NanoStreamer

internal class StreamStopCallable internal constructor(private val streamer: NanoStreamer) : Callable<Unit?> {

    override fun call() {
        try {
            streamer.stop()
        } catch (crash: IllegalStateException) {
            Crashlytics.logException(crash)
        }
    }
}
