/*
 * Maps a ping's up-to-date flag to a PingState: true gives UP_TO_DATE and false gives
 * NEEDS_UPDATE.
 */
package com.dordanix.frogcam.streaming.recorder

import feature.streaming.recorder.PingState
import io.reactivex.functions.Function

internal object UpToDateStateMapper : Function<Boolean, PingState> {
    override fun apply(configUpToDate: Boolean) =
            if (configUpToDate) PingState.UP_TO_DATE else PingState.NEEDS_UPDATE
}
