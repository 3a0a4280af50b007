/*
 * Returns the stored account and tells the observer about it. When storage is empty, it syncs
 * first and then reads storage again.
 */
package app.account

import app.user.Account
import app.user.AccountRepository
import app.user.AccountObserver as AccountProvider
import io.reactivex.Maybe

class GetAccountUseCaseImpl(
    private val syncUseCase: SyncAccountUseCase,
    private val dao: AccountRepository,
    private val provider: AccountProvider
) : GetAccountUseCase {

    override fun get(): Maybe<Account> =
        dao.get()
            .flatMap {
                // This side effect runs for each stored account found, before it is emitted.
                provider.onAccountChanged(it)
                Maybe.just(it)
            }
            .switchIfEmpty(Maybe.defer { syncUseCase.sync().andThen(dao.get()) })
}
