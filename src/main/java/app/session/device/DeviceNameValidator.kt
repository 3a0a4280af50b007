/*
 * Checks a code asynchronously, emitting true or false as one Single.
 */
package app.session.device

import io.reactivex.Single

interface DeviceNameValidator {
    fun verifyWith(code: String): Single<Boolean>
}
