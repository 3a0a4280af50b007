/*
 * Maps known cloud failure reason codes to a title and message taken from the Context's string
 * resources. All instances share one table, and an unknown reason gives null.
 */
package app.strings

import android.content.Context
import com.dordanix.frogcam.R
import app.branding.CloudFailureResolver

class CloudFailureStringProviderImpl(private val context: Context) : CloudFailureResolver {

    companion object {
        /**
         * Each entry pairs a title resource (first) with a message resource (second). Keys must
         * match the reason string exactly, including case.
         */
        private val cloudFailures = mapOf(
            "user.DuplicateEmailAddress" to Pair(R.string.error_api_user_duplicate_email_address_title, R.string.error_api_user_duplicate_email_address_message),
            "user.DuplicateUserName" to Pair(R.string.error_api_user_duplicate_username_title, R.string.error_api_user_duplicate_username_message),
            "user.EmailAlreadyVerified" to Pair(R.string.error_api_user_email_already_verified_title, R.string.error_api_user_email_already_verified_message),
            "user.InvalidPassword" to Pair(R.string.error_api_user_invalid_password_title, R.string.error_api_user_invalid_password_message),
            "user.InvalidUserNameOrEmail" to Pair(R.string.error_api_user_invalid_username_or_email_title, R.string.error_api_user_invalid_username_or_email_message),
            "consumer.SubscriptionExists" to Pair(R.string.error_api_consumer_subscription_exists_title, R.string.error_api_consumer_subscription_exists_message)
        )
    }

    override fun resolveFailure(reason: String): Pair<String, String>? {
        // Both strings are looked up on each call, so they come from the Context's resources at
        // that moment.
        return cloudFailures[reason]?.let { Pair(context.getString(it.first), context.getString(it.second)) }
    }
}
