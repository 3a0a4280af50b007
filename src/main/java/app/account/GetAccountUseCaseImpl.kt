package app.account

import app.user.Account
import app.user.AccountDao
import app.user.AccountProvider
import io.reactivex.Maybe

class GetAccountUseCaseImpl(
    private val syncUseCase: SyncAccountUseCase,
    private val dao: AccountDao,
    private val provider: AccountProvider
) : GetAccountUseCase {

    override fun get(): Maybe<Account> =
        dao.get()
            .flatMap {
                provider.setAccount(it)
                Maybe.just(it)
            }
            .switchIfEmpty(Maybe.defer { syncUseCase.sync().andThen(dao.get()) })
}
