/*
 * Checks a code through the api. Whatever the result, it then marks the advert as presented by
 * passing the current user to statusProvider.onResult(true, ...). The account is synced first only
 * when the result is true. The Boolean emitted is always the api's own result.
 */
package com.dordanix.frogcam.features.mfa.advert

import app.verification.VerificationApi as MfaApi
import app.session.login.LoginCallback as MfaStatusProvider
import app.session.device.DeviceNameValidator as MfaVerificationUseCase
import app.account.AccountInfoSource as GetUserUseCase
import app.account.SyncAccountUseCase
import io.reactivex.Completable
import io.reactivex.Single

class MfaAdvertVerificationUseCaseImpl (
    private val api: MfaApi,
    private val syncAccountUseCase: SyncAccountUseCase,
    private val getUserUseCase: GetUserUseCase,
    private val statusProvider: MfaStatusProvider
) : MfaVerificationUseCase {

    override fun verifyWith(code: String): Single<Boolean> = api.verifyWith(code)
        .flatMap {
            // Example: true runs sync, then the marking, then emits true. False skips sync and
            // emits false. If sync fails, the marking is skipped and verifyWith errors.
            if (it) {
                syncAccountUseCase.sync()
                    .andThen(setAdvertPresented())
                    .andThen(Single.just(it))
            } else {
                setAdvertPresented().andThen(Single.just(it))
            }
        }

    /**
     * The marking runs in flatMapCompletable for the user that getUserUseCase.get() emits. An
     * error from that source fails verifyWith.
     */
    private fun setAdvertPresented(): Completable =
        getUserUseCase.get()
            .flatMapCompletable { statusProvider.onResult(true, it);
                Completable.complete() }
}
