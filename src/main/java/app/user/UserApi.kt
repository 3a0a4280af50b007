/*
 * Declares the remote calls for user registration, profile and password changes, newsletter and
 * prompt settings, and account retrieval as RxJava streams. Calls that produce data return a
 * Single holding a User or Account; the others return a Completable, which signals only success or
 * failure.
 */
package app.user

import app.arch.binding.campaign.UtmParameters
import io.reactivex.Completable
import io.reactivex.Single

interface UserApi {

    /**
     * campaignOptions is the only nullable parameter, so every other argument must be supplied.
     */
    fun createUser(
            email: String,
            password: String,
            language: String,
            countryCode: String,
            timeZone: String,
            newCustomer: Boolean,
            platform: String,
            partner: String,
            campaignOptions: UtmParameters?): Single<User>

    fun updateTimeZone(timeZone: String): Single<User>

    fun suspendUser(): Completable

    fun changePassword(email: String, oldPassword: String, newPassword: String): Completable

    fun subscribeToNewsletter(subscribe: Boolean): Completable

    /**
     * Used for knowing when to stop rendering prompts.
     */
    fun requestAction(action: UserPromptType): Completable

    fun getAccount(): Single<Account>

    fun recoverPassword(email: String): Completable
}
