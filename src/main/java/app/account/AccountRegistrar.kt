/*
 * Creates an account from credentials, locale, time zone, platform and partner, and emits the new
 * User. Campaign parameters may be null.
 */
package app.account

import app.arch.binding.campaign.UtmParameters
import app.user.User
import io.reactivex.Single

interface AccountRegistrar {

    fun register(
        email: String,
        password: String,
        language: String,
        countryCode: String,
        timeZone: String,
        newCustomer: Boolean,
        platform: String,
        partner: String,
        campaignOptions: UtmParameters?
    ): Single<User>
}
