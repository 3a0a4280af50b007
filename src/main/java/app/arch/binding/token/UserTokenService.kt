/*
 * Requests a user token in one of three ways: by refresh token, by email and password, or by
 * email, password and name.
 */
package app.arch.binding.token

import io.reactivex.Single

interface UserTokenService {

  fun requestUserToken(refreshToken: String): Single<UserToken>
  fun requestUserToken(email: String, password: String): Single<UserToken>
  fun requestUserToken(email: String, password: String, name: String): Single<UserToken>

}
