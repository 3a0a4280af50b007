package app.account

import app.arch.binding.campaign.UtmParameters
import app.user.User
import io.reactivex.Single

interface AccountRegistrar {

    fun register(
        email: String,
        password: String,
        name: String,
        countryCode: String,
        language: String,
        newsletterSubscribed: Boolean,
        timeZone: String,
        mobilePhoneNumber: String,
        utmParameters: UtmParameters
    ): Single<User>
}
