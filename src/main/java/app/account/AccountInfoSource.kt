/*
 * Reads the current user, which may be absent.
 */
package app.account

import app.user.User
import io.reactivex.Maybe

interface AccountInfoSource {

    fun get(): Maybe<User>
}
