/*
 * Returns the current account, or completes empty when there is none.
 */
package app.account

import app.user.Account
import io.reactivex.Maybe

interface GetAccountUseCase {

    fun get(): Maybe<Account>
}
