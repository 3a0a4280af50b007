package app.user

import app.arch.binding.campaign.UtmParameters
import io.reactivex.Completable
import io.reactivex.Single

interface UserApi {

    fun insertUser(
            email: String,
            password: String,
            username: String,
            countryCode: String,
            language: String,
            isNewsletterSubscribed: Boolean,
            timeZone: String,
            applicationName: String,
            parameters: UtmParameters?): Single<User>

    fun loginUser(email: String): Single<User>

    fun logoutUser(): Completable

    fun changePassword(oldPassword: String, newPassword: String, email: String): Completable

    fun selectNewsletterSubscription(isNewsletterSubscribed: Boolean): Completable

    /**
     * Used for knowing when to stop rendering prompts.
     */
    fun deselectUserPrompt(type: UserPromptType): Completable

    fun getAccount(): Single<Account>

    fun receiveVerificationInstructions(email: String): Completable
}
