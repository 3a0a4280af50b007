/*
 * Supplies the app configuration from the session profile, wrapping the profile's Android endpoint
 * names in an SNS configuration.
 */
package app.configuration

import app.config.AppConfiguration
import app.config.SNSConfiguration
import app.session.user.UserSupplier
import com.dordanix.frogcam.base.UserSession
import io.reactivex.Single

class GetAppConfigurationUseCaseImpl (private val globals: UserSession): UserSupplier {

    override fun get(): Single<AppConfiguration> {
        // fromCallable reads the profile only when subscribed, so a null profile ends the Single
        // with an IllegalStateException error and does not throw at call time.
        return Single.fromCallable {
            globals.profile
                    ?.let {
                        AppConfiguration(
                                endpointNames = SNSConfiguration(it.endpointNames.android))
                    }
                    ?: throw IllegalStateException("No app configuration available!")

        }
    }
}
