/*
 * Declares the social sign-in calls: login trades a provider access token for a user token, while
 * register creates a user and returns it.
 */
package app.auth.social

import app.arch.binding.campaign.UtmParameters as CampaignOptions
import app.arch.binding.token.UserToken
import app.user.User
import io.reactivex.Single
import java.util.Locale
import java.util.TimeZone

interface SocialApi {

    fun login(type: SocialApiType, accessToken: String): Single<UserToken>

    /**
     * Language and time zone default to the device's locale and zone at each call; platform,
     * partner and campaignOptions must always be passed, and campaignOptions may be null.
     */
    fun register(type: SocialApiType,
                 accessToken: String,
                 language: String = Locale.getDefault().language,
                 timeZone: String = TimeZone.getDefault().id,
                 newCustomer: Boolean = true,
                 platform: String,
                 partner: String,
                 campaignOptions: CampaignOptions?
    ): Single<User>

}
