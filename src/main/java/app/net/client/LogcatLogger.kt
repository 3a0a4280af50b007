package app.net.client

import com.evvoto.businesslogic.api.Logger
import g.a.a_2

object LogcatLogger : Logger {
    override fun d(tag: String, message: String) {
        a_2.a(tag).a(message)
    }

    override fun e(tag: String, message: String, e: Throwable) {
        a_2.a(tag).b(message)
    }
}
