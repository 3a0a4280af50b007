/*
 * Implements SocialApi over Retrofit. Each call maps the domain provider type to its path enum and
 * wraps the arguments in a Gson body. The server reply is then mapped back to a domain object
 * inside the returned Single. The Retrofit service and mappers come in through the primary
 * constructor, or are built from client settings by the secondary one. Fields are read-only
 * references, and no state is kept between calls.
 */
package app.retrofit.social

import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import com.evvoto.apis.retrofit.base.factory.RetrofitServiceFactory
import api.retrofit.mapping.Mapper
import com.evvoto.apis.retrofit.entities.user.RetrofitCreateUserOrigin
import com.evvoto.apis.retrofit.entities.user.RetrofitUser
import com.evvoto.apis.retrofit.entities.user.RetrofitUserMapper
import api.retrofit.usertoken.OAuthTokenMapper
import api.retrofit.usertoken.OAuthTokenResponse
import app.arch.binding.campaign.UtmParameters
import app.arch.binding.optional.DataStreams
import app.arch.binding.token.UserToken
import app.auth.social.SocialApi
import app.auth.social.SocialApiType
import app.branding.BrandedAppConfig
import app.model.CryptoCodec
import app.model.annotation.ConstructorAnnotation
import app.security.ssl.SslTrustManager
import app.user.User
import com.evvoto.businesslogic.api.config.ClientTokenRequestConfig
import io.reactivex.Single

/**
 * The primary constructor takes every collaborator directly, so any Mapper implementation can
 * replace the defaults chosen by the secondary constructor.
 */
class SocialApiImpl(private val api: RetrofitSocialApi,
                    private val socialApiTypeMapper: Mapper<SocialApiType, RetrofitSocialApiType>,
                    private val userMapper: Mapper<User, RetrofitUser>,
                    private val userTokenMapper: Mapper<UserToken, OAuthTokenResponse>) : SocialApi {

    // Builds the Retrofit service from the client settings and uses the default mappers
    @ConstructorAnnotation
    constructor(settings: ClientTokenRequestConfig,
                schedulerProvider: DataStreams,
                trustManager: SslTrustManager,
                base64Transformer: CryptoCodec,
                connectionSpecProvider: ConnectionSpecProvider,
                stringProvider: BrandedAppConfig) : this(
            api = RetrofitServiceFactory(
                settings,
                schedulerProvider,
                trustManager,
                base64Transformer,
                connectionSpecProvider,
                stringProvider)
                    .create(RetrofitSocialApi::class.java),
            socialApiTypeMapper = SocialApiTypeMapper(),
            userMapper = RetrofitUserMapper(),
            userTokenMapper = OAuthTokenMapper()) {
    }

    /**
     * Posts the provider's access token plus locale and origin data to the register endpoint, then
     * emits the server's user converted to a domain User; request errors pass through the Single
     * untouched by map.
     */
    override fun register(type: SocialApiType,
                          accessToken: String,
                          language: String,
                          timeZone: String,
                          newCustomer: Boolean,
                          platform: String,
                          partner: String,
                          campaignOptions: UtmParameters?): Single<User> {
        // Arguments are positional in the order campaign, newCustomer, partner, platform, which
        // differs from this method's parameter order; swapping partner and platform would still
        // compile because both are Strings.
        val origin = RetrofitCreateUserOrigin(campaignOptions, newCustomer, partner, platform)

        // Named arguments keep the String fields from being mixed up; origin is never null on this
        // path even though the body type allows null.
        val userInfo = RetrofitSocialCreateUserBody(
                language = language,
                origin = origin,
                timeZone = timeZone,
                token = accessToken)

        // For example, SocialApiType.GOOGLE becomes RetrofitSocialApiType.GOOGLE, which posts to
        // videocloud/v1/social/google/register.
        return api.register(socialApiTypeMapper.mapTo(type), userInfo)
                .map { retrofitUser -> userMapper.mapFrom(retrofitUser) }
    }

    /**
     * Login needs only the provider token, and the reply is an OAuth token response mapped to a
     * UserToken.
     */
    override fun login(type: SocialApiType, accessToken: String): Single<UserToken> {
        val userCredentials = RetrofitSocialLoginUserBody(token = accessToken)
        // An exception thrown inside the mapper surfaces as an error of the returned Single.
        return api.login(socialApiTypeMapper.mapTo(type), userCredentials)
                .map { userTokenMapper.mapFrom(it) }
    }
}
