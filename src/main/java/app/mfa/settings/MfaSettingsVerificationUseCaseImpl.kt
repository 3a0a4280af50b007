/*
 * Verifies a code through the API and syncs the account only when the API answers true; false
 * passes straight through.
 */
package app.mfa.settings

import app.verification.VerificationApi as MfaApi
import app.session.device.DeviceNameValidator as MfaVerificationUseCase
import app.account.SyncAccountUseCase
import io.reactivex.Single

class MfaSettingsVerificationUseCaseImpl(private val api: MfaApi,
                                         private val syncAccountUseCase: SyncAccountUseCase) : MfaVerificationUseCase {
    override fun verifyWith(code: String): Single<Boolean> {
        return api.verifyWith(code)
                .flatMap {
                    // A successful verification changes the account, so sync it before reporting back
                    if (it)
                        // Because andThen waits for the sync to complete, a failing sync makes the
                        // Single error instead of emitting true.
                        syncAccountUseCase.sync().andThen(Single.just(it))
                    else
                        Single.just(it)
                }
    }

}
