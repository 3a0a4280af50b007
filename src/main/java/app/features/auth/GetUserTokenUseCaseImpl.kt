/*
 * Serves the stored user token, refreshing it first when it has expired or is about to expire. A
 * refresh calls the service with the stored refresh token, saves the new token and emits it. Login
 * goes straight to the service.
 */
package app.features.auth

import app.arch.binding.token.UserToken
import app.arch.binding.token.UserTokenService
import app.arch.binding.token.UserTokenRepository
import app.arch.binding.token.isExpired
import app.arch.binding.token.willExpire
import io.reactivex.Maybe
import io.reactivex.Single

class GetUserTokenUseCaseImpl(private val dao: UserTokenRepository,
                              private val api: UserTokenService) : GetUserTokenUseCase {

    override fun getToken(): Maybe<UserToken> = dao.observeUserToken()
            .flatMap { userToken ->
                when {
                    // A failed refresh or save surfaces as an error, and no stale token is emitted
                    // instead.
                    userToken.isExpired() || userToken.willExpire() -> api.requestUserToken(userToken.refreshToken)
                            .toMaybe()
                            .flatMap { newUserToken -> dao.saveUserToken(newUserToken)
                                    .toSingleDefault(newUserToken)
                                    .toMaybe()
                            }
                    else -> Maybe.just(userToken)
                }
            }
            .toObservable() // prevents multiple subscriptions
            .share()
            .firstElement()

    /**
     * The returned token is not saved here, unlike a refreshed one in getToken.
     */
    override fun login(userName: String, password: String, device: String): Single<UserToken> =
            api.requestUserToken(userName, password, device)

}
