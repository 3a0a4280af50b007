/*
 * Clears the stored account and then tells the account observer that there is no account.
 */
package app.account

import app.user.AccountRepository
import app.user.AccountObserver as AccountProvider
import io.reactivex.Completable

class ClearAccountUseCaseImpl(
    private val accountProvider: AccountProvider,
    private val dao: AccountRepository
) : ClearAccountUseCase {

    /**
     * The null notice runs only after the repository clear completes, so if the clear fails,
     * observers keep the old account.
     */
    override fun clear(): Completable =
        dao.clear()
            .andThen(Completable.fromCallable { accountProvider.onAccountChanged(null) })
}
