/*
 * Saves a nullable user token and exposes the stored token as a Maybe.
 */
package app.arch.binding.token

import io.reactivex.Completable
import io.reactivex.Maybe

interface UserTokenRepository {

  fun saveUserToken(userToken: UserToken?): Completable
  fun observeUserToken(): Maybe<UserToken>

}
