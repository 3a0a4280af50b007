package app.user

import io.reactivex.Completable
import io.reactivex.Maybe

/**
 * Provides methods for storing and retrieving the account.
 */
interface AccountRepository {

    /**
     * A Maybe, so it may complete with no account.
     */
    fun get(): Maybe<Account>

    fun sync(account: Account): Completable

    fun clear(): Completable
}
