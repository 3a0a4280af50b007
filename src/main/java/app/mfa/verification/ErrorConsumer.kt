/*
 * Routes verification errors to the navigator: known cloud errors show the verification-failed
 * state, and every other throwable goes to the generic error display.
 */
package app.mfa.verification

import app.session.device.DeviceView as MfaVerificationNavigator
import com.evvoto.businesslogic.api.CloudException
import io.reactivex.functions.Consumer

internal class ErrorConsumer(private val navigator: MfaVerificationNavigator) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        when {
            e is CloudException && e.isKnownError() -> navigator.showVerificationFailed()
            else -> navigator.showError(e)
        }
    }
}
