/*
 * Obtains user tokens from an OAuth service over Retrofit in three ways: by user name, password
 * and device; by a token plus a code; or by a refresh token. Each call emits the service's
 * OAuthTokenResponse, converted to a UserToken by the mapper's mapFrom. The secondary constructor
 * builds the service like the countries API but passes a Gson converter factory explicitly, and
 * uses OAuthTokenMapper as the default mapper.
 */
package api.retrofit.usertoken

import api.retrofit.mapping.Mapper
import app.arch.binding.optional.DataStreams
import app.arch.binding.token.UserToken
import app.arch.binding.token.UserTokenService
import app.branding.BrandedAppConfig
import app.model.CryptoCodec
import app.model.annotation.ConstructorAnnotation
import app.security.ssl.SslTrustManager
import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import com.evvoto.apis.retrofit.base.factory.RetrofitServiceFactory
import com.evvoto.apis.retrofit.base.converters.ConverterFactoryProvider
import com.evvoto.businesslogic.api.config.SecretsRequestConfig
import io.reactivex.Single

/**
 * Internal, so it is reachable only within its module; other callers use it through
 * UserTokenService.
 */
internal class UserTokenApiImpl(private val api: OAuthService, private val userTokenMapper: Mapper<UserToken, OAuthTokenResponse>) : UserTokenService {

    @ConstructorAnnotation
    constructor(settings: SecretsRequestConfig, schedulerProvider: DataStreams, trustManager: SslTrustManager, base64Transformer: CryptoCodec, connectionSpecProvider: ConnectionSpecProvider, stringProvider: BrandedAppConfig) : this(
            RetrofitServiceFactory(settings, schedulerProvider,
                    trustManager, base64Transformer, connectionSpecProvider, stringProvider,
                    ConverterFactoryProvider().gsonConverterFactory())
                    .create(OAuthService::class.java),
            OAuthTokenMapper())

    /**
     * The three overloads differ only in how many String arguments they take (three, two or one),
     * so the argument count alone picks the request. Swapped arguments of the same type still
     * compile.
     */
    override fun requestUserToken(userName: String, password: String, device: String): Single<UserToken> {
        // A failed request passes through as an error of the Single without reaching the mapper.
        return api.requestTokenByPassword(userName, password, device).map { userTokenMapper.mapFrom(it) }
    }

    override fun requestUserToken(token: String, code: String): Single<UserToken> {
        return api.requestTokenByMfa(token, code).map { userTokenMapper.mapFrom(it) }
    }

    override fun requestUserToken(refreshToken: String): Single<UserToken> {
        return api.requestTokenByRefresh(refreshToken).map { userTokenMapper.mapFrom(it) }
    }


}
