/*
 * Saves a nullable client token as a Completable and reads it back as a Maybe.
 */
package app.arch.binding.token

import io.reactivex.Completable
import io.reactivex.Maybe

interface ClientTokenRepository {

  fun saveClientToken(clientToken: ClientToken?): Completable
  fun getClientToken(): Maybe<ClientToken>

}
