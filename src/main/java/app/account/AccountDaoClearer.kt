/*
 * Clears account data by handing the call straight to the user repository.
 */
package app.account

import app.user.UserRepository
import io.reactivex.Completable

class AccountDaoClearer(private val dao: UserRepository) : AccountClearer {

    override fun clear(): Completable = dao.clear()
}
