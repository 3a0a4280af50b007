/*
 * Sends or resends a code to a phone number, then submits it to verify or deactivate, each
 * emitting a Boolean.
 */
package app.verification

import io.reactivex.Completable
import io.reactivex.Single

interface VerificationApi {

    fun verifyWith(code: String): Single<Boolean>

    fun sendCode(phoneNumber: String): Completable

    fun deactivate(code: String): Single<Boolean>

    fun resendCode(): Completable
}
