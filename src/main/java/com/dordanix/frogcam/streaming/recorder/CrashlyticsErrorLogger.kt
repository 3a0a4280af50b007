/*
 * Reports each throwable it receives, for example from an Rx error callback, to Crashlytics as a
 * non-fatal exception.
 */
package com.dordanix.frogcam.streaming.recorder

import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Consumer

internal object CrashlyticsErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Crashlytics.logException(error)
    }
}
