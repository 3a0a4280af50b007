/*
 * Gives the stored user token, which may be absent, and username-and-password login.
 */
package app.features.auth

import app.arch.binding.token.UserToken
import io.reactivex.Maybe
import io.reactivex.Single

interface GetUserTokenUseCase {

    fun getToken(): Maybe<UserToken>

    fun login(userName: String, password: String, device: String): Single<UserToken>

}
