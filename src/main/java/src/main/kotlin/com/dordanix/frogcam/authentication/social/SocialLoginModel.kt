/*
 * Logs in with a social provider's access token, registering the account first when the cloud does
 * not know that social identity. Login, optional registration and a second login are chained
 * inside one Single, whose emitter receives the token or the error.
 */
package com.dordanix.frogcam.authentication.social

import com.dordanix.frogcam.base.UserSession
import com.evvoto.businesslogic.api.CloudException
import app.arch.binding.token.UserToken
import app.auth.social.SocialApi
import app.auth.social.SocialApiType
import io.reactivex.Single

class SocialLoginModel constructor(
    private val api: SocialApi,
    private val globals: UserSession = UserSession.getInstance()
) {

    /**
     * The partner value is only sent when registration is needed.
     */
    fun loginOrRegister(type: SocialApiType, accessToken: String, partner: String): Single<UserToken> =
        Single.create { emitter ->
            api.login(type, accessToken)
                .subscribe({ emitter.onSuccess(it) }, {
                    val cloudException = it as? CloudException

                    // A non-CloudException or any other failure code makes this comparison false,
                    // so that error goes to the else branch.
                    if (cloudException?.failure?.code == "social.SocialIdNotFound") {
                        // User not found: register the social account, then log in again
                        api.register(
                            type,
                            accessToken,
                            platform = PLATFORM,
                            partner = partner,
                            campaignOptions = globals.settings
                        )
                            .flatMap { api.login(type, accessToken) }
                            .subscribe({ emitter.onSuccess(it) }, { emitter.onError(it) })
                    } else {
                        // Another error occurs
                        emitter.onError(it)
                    }
                })
        }

    private companion object {
        /**
         * Sent as the platform value on registration.
         */
        private const val PLATFORM = "Android"
    }
}
