/*
 * Returns a client token, preferring the stored one and falling back to the network. The stored
 * token passes through ValidTokenFilter. If it is missing or expired, the chain fetches a new
 * token, saves it, and then emits it.
 */
package app.features.auth

import app.arch.binding.token.ClientToken
import app.arch.binding.token.ClientTokenProvider
import app.arch.binding.token.ClientTokenRepository
import app.arch.binding.token.isExpired
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function

class GetClientTokenUseCaseImpl(private val dao: ClientTokenRepository,
                                private val api: ClientTokenProvider
) : GetClientTokenUseCase {

    /**
     * Turns an expired token into an empty Maybe so that switchIfEmpty starts a fetch.
     */
    private object ValidTokenFilter : Function<ClientToken, Maybe<ClientToken>> {
        override fun apply(token: ClientToken): Maybe<ClientToken> = when {
            token.isExpired() -> Maybe.empty()
            else -> Maybe.just(token)
        }
    }

    override fun getToken() = dao.getClientToken()
            .flatMap(ValidTokenFilter)
            .switchIfEmpty(Single.defer {
                api.fetchClientToken()
                        .flatMap { clientToken ->
                            dao.saveClientToken(clientToken).toSingleDefault(clientToken)
                        }
            })
            .toObservable() // prevents multiple subscriptions
            .share()
            .singleOrError()

}
