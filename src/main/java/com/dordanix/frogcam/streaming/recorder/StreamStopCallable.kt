package com.dordanix.frogcam.streaming.recorder

import com.crashlytics.android.Crashlytics
import java.util.concurrent.Callable
import net.lanvarel.nanoStream.streamer.x

internal class StreamStopCallable internal constructor(private val streamer: x) : Callable<Unit?> {

    override fun call() {
        try {
            streamer.g()
        } catch (crash: IllegalStateException) {
            Crashlytics.logException(crash)
        }
    }
}
