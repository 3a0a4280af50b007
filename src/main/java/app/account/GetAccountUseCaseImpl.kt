package app.account

import app.user.Account
import app.user.AccountRepository
import app.user.AccountProvider
import io.reactivex.Maybe

class GetAccountUseCaseImpl(
    private val syncUseCase: SyncAccountUseCase,
    private val dao: AccountRepository,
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
