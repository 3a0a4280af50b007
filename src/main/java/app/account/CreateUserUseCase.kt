package app.account

import app.arch.binding.campaign.UtmParameters
import app.user.User
import app.user.UserApi
import io.reactivex.Single

/** Registers a new user through the users API (client token). */
class CreateUserUseCase(private val api: UserApi) : AccountRegistrar {

    override fun register(email: String, password: String, language: String, countryCode: String, timeZone: String,
                          newCustomer: Boolean, platform: String, partner: String, campaignOptions: UtmParameters?): Single<User> =
        api.createUser(email, password, language, countryCode, timeZone, newCustomer, platform, partner, campaignOptions)
}
