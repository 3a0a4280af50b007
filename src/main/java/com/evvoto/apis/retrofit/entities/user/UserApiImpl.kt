/*
 * Implements UserApi by forwarding each call to one of two Retrofit services and converting
 * between Retrofit and domain models with mappers. Account lookup, time zone update, logout,
 * password change, newsletter and user actions go through userApi, while user creation and
 * password-reset mail go through usersApi. Responses carrying a body are turned into Account or
 * User with mapFrom, and a UserAction is turned into its Retrofit form with mapTo before sending.
 * Each method returns the service's Rx stream without subscribing to it.
 */
package com.evvoto.apis.retrofit.entities.user

import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import com.evvoto.apis.retrofit.base.factory.RetrofitServiceFactory
import api.retrofit.mapping.Mapper as RetrofitMapper
import com.evvoto.businesslogic.api.config.ClientTokenRequestConfig as ClientApiSettings
import com.evvoto.businesslogic.api.config.UserTokenRequestConfig as UserApiSettings
import app.arch.binding.optional.DataStreams
import app.arch.binding.campaign.UtmParameters as CampaignOptions
import app.user.Account
import app.user.User
import app.user.UserPromptType as UserAction
import app.user.UserApi
import app.security.ssl.SslTrustManager as TrustManager
import app.model.CryptoCodec
import app.model.annotation.ConstructorAnnotation
import app.branding.BrandedAppConfig
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The primary constructor takes ready-made services and mappers, so either service or any mapper
 * can be replaced without building a RetrofitServiceFactory.
 */
class UserApiImpl(
    private val userApi: RetrofitUserApi,
    private val usersApi: RetrofitUsersApi,
    private val accountMapper: RetrofitMapper<Account, RetrofitAccount>,
    private val userMapper: RetrofitMapper<User, RetrofitUser>,
    private val userActionMapper: RetrofitMapper<UserAction, RetrofitUserAction>
) : UserApi {

    /**
     * Builds two separate factories that share schedulers, trust manager, codec, connection specs
     * and branding config, differing only in UserApiSettings versus ClientApiSettings.
     */
    @ConstructorAnnotation
    constructor(
        userApiSettings: UserApiSettings,
        usersApiSettings: ClientApiSettings,
        schedulerProvider: DataStreams,
        trustManager: TrustManager,
        base64Transformer: CryptoCodec,
        connectionSpecProvider: ConnectionSpecProvider,
        stringProvider: BrandedAppConfig
    ) : this(
        userApi = RetrofitServiceFactory(userApiSettings, schedulerProvider, trustManager,
            base64Transformer, connectionSpecProvider, stringProvider)
            .create(RetrofitUserApi::class.java),
        usersApi = RetrofitServiceFactory(usersApiSettings, schedulerProvider, trustManager,
            base64Transformer, connectionSpecProvider, stringProvider)
            .create(RetrofitUsersApi::class.java),
        accountMapper = RetrofitAccountMapper(),
        userMapper = RetrofitUserMapper(),
        userActionMapper = UserActionMapper()
    )

    override fun getAccount(): Single<Account> {
        return userApi.getAccount().map { accountMapper.mapFrom(it) }
    }

    override fun createUser(email: String, password: String, language: String, countryCode: String,
                            timeZone: String, newCustomer: Boolean, platform: String, partner: String,
                            campaignOptions: CampaignOptions?): Single<User> {

        // The body takes countryCode before language, unlike this method's parameter order, and a
        // null campaignOptions is passed into the origin unchanged.
        return usersApi.createUser(
            RetrofitCreateUserBody(email, password, countryCode, language, timeZone,
                RetrofitCreateUserOrigin(campaignOptions, newCustomer, partner, platform))
        ).map { userMapper.mapFrom(it) }
    }

    override fun updateTimeZone(timeZone: String): Single<User> {
        return userApi.updateTimezone(RetrofitTimeZoneUpdateBody(timeZone))
            .map { userMapper.mapFrom(it) }
    }

    override fun suspendUser(): Completable {
        // Suspending the user is carried out by the service's logout call.
        return userApi.logout()
    }

    override fun changePassword(email: String, oldPassword: String, newPassword: String): Completable {
        return userApi.changePassword(email, oldPassword, newPassword)
    }

    override fun recoverPassword(email: String): Completable {
        return usersApi.requestResetPasswordMail(email)
    }

    override fun subscribeToNewsletter(subscribe: Boolean): Completable {
        // ignoreElement drops whatever value the service returns, so callers only see completion
        // or error.
        return userApi.subscribeNewsletter(subscribe).ignoreElement()
    }

    override fun requestAction(action: UserAction): Completable {
        // Uses mapTo, the reverse of the mapFrom direction used for responses above.
        return userApi.performUserAction(userActionMapper.mapTo(action))
    }
}
