/*
 * Looks up a phone number for the account, and completes empty when none exists.
 */
package app.account

import io.reactivex.Maybe

interface GetPhoneNumberUseCase {

    fun get(): Maybe<String>
}
