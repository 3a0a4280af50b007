package app.features.auth

import app.arch.binding.token.UserToken
import app.arch.binding.token.UserTokenApi
import app.arch.binding.token.UserTokenDao
import app.arch.binding.token.isExpired
import app.arch.binding.token.willExpire
import io.reactivex.Maybe
import io.reactivex.Single

class GetUserTokenUseCaseImpl(private val dao: UserTokenDao,
                              private val api: UserTokenApi) : GetUserTokenUseCase {

    override fun getToken(): Maybe<UserToken> = dao.getUserToken()
            .flatMapMaybe { userToken ->
                when {
                    userToken.isExpired || userToken.willExpire() -> api.requestUserToken(userToken.refreshToken)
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

    override fun getToken(userName: String, password: String, device: String): Single<UserToken> =
            api.requestUserToken(userName, password, device)

}
