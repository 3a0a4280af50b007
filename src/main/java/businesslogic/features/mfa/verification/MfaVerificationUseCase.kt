package businesslogic.features.mfa.verification

import io.reactivex.Single

interface MfaVerificationUseCase {

    fun verifyWith(code: String): Single<Boolean>
}
