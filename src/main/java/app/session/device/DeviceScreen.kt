/*
 * Screen model for code verification. Phone number changes and the verify-enabled state are
 * observed, while the rest are actions and text getters.
 */
package app.session.device

import app.arch.binding.ViewModelLifecycle
import io.reactivex.subjects.Subject
import io.reactivex.Observable

interface DeviceScreen : ViewModelLifecycle {
    fun phoneNumberChanges(): Observable<String>
    fun verify()
    fun isVerifyEnabled(): Observable<Boolean>

    fun resendCode()
    fun handleIncorrectNumber()

    /**
     * A Subject, so a received code can be pushed in as well as observed.
     */
    fun getVerificationCode(): Subject<String>

    fun getPhoneNumberDescriptionText(): String
    fun getIncorrectNumberDescriptionText(): String
    fun getNoCodeReceivedDescriptionText(): String
    fun getConfirmationDescriptionText(): String
    fun getIncorrectNumberActionText(): String
    fun getNoCodeReceivedActionText(): String
}
