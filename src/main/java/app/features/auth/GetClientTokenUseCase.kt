/*
 * Supplies a client token asynchronously as a single emitted value.
 */
package app.features.auth

import app.arch.binding.token.ClientToken
import io.reactivex.Single

interface GetClientTokenUseCase {

    fun getToken(): Single<ClientToken>

}
