/*
 * Forwards the app's Logger calls to Timber and tags each message with the given tag.
 */
package app.net.client

import com.evvoto.businesslogic.api.Logger
import timber.log.Timber

object LogcatLogger : Logger {
    override fun d(tag: String, message: String) {
        Timber.tag(tag).d(message)
    }

    override fun e(tag: String, message: String, e: Throwable) {
        Timber.tag(tag).e(message)
    }
}
