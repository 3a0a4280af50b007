// Stand-in for Koin 1.0.2 (org.koin:koin-android, not served by any registry): Koin's messages to logcat.
package org.koin.android.logger

import android.util.Log
import org.koin.log.Logger

class AndroidLogger : Logger {
    override fun info(msg: String) {
        Log.i("KOIN", msg)
    }
}
