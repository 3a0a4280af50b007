/*
 * Checks a deactivation code with the API. Only when the server reports success does it sync the
 * account before emitting true; a false result is emitted straight away without syncing.
 */
package app.mfa.deactivation

import app.verification.VerificationApi as MfaApi
import app.session.device.DeviceNameValidator as MfaVerificationUseCase
import app.account.SyncAccountUseCase
import io.reactivex.Single

class MfaDeactivationVerificationUseCaseImpl(
    private val api: MfaApi,
    private val syncAccountUseCase: SyncAccountUseCase
) : MfaVerificationUseCase {


    override fun verifyWith(code: String): Single<Boolean> {
        return api.deactivate(code)
            .flatMap { verified -> if (verified) syncAccountUseCase.sync().andThen(Single.just(verified)) else Single.just(verified) }
    }
}
