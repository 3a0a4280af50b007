package app.verification

import io.reactivex.Completable
import io.reactivex.Single

interface VerificationApi {

    fun isPhoneNumberRegistered(phoneNumber: String): Single<Boolean>

    fun sendCode(phoneNumber: String): Completable

    fun verifyCode(code: String): Single<Boolean>

    fun resetVerification(): Completable
}
