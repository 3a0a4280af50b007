/*
 * Fetches the account from the API, notifies the observer, and then writes the account to the
 * repository as one Completable.
 */
package app.account

import app.model.rx.deferDispose
import app.user.AccountRepository
import app.user.AccountObserver as AccountProvider
import app.user.UserApi
import io.reactivex.Completable

class SyncAccountUseCaseImpl(
    private val api: UserApi,
    private val accountDao: AccountRepository,
    private val provider: AccountProvider
) : SyncAccountUseCase {

    override fun sync(): Completable =
        api.getAccount()
            .flatMapCompletable {
                // The observer is notified before the write, so it sees the fetched account even
                // if `accountDao.sync` later fails.
                provider.onAccountChanged(it)
                accountDao.sync(it)
            }
            .deferDispose()
}
