package app.user

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Provides methods for storing and retrieving the account.
 */
interface AccountRepository {

    fun get(): Observable<Account>

    fun saveAccount(account: Account): Completable

    fun clear(): Completable
}
