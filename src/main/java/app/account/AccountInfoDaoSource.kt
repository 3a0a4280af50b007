/*
 * Reads the stored user from the repository, and the Maybe may complete empty.
 */
package app.account

import app.user.User
import app.user.UserRepository
import io.reactivex.Maybe

class AccountInfoDaoSource(private val dao: UserRepository) : AccountInfoSource {

    override fun get(): Maybe<User> = dao.get()
}
