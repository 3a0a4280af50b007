/*
 * Checks token expiry in seconds: createdAt 1000, expiresIn 3600 and margin 15 return true from
 * now 4585, and isExpired uses margin 0.
 */
package app.arch.binding.token

import java.util.concurrent.TimeUnit

internal fun ExpiringToken.isExpired(): Boolean = this.willExpire(0)

fun ExpiringToken.willExpire(margin: Long = 15, now: Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())): Boolean {
    return this.expiresIn <= 0 || now >= this.createdAt + this.expiresIn - margin
}
