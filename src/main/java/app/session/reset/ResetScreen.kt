/*
 * Exposes the MFA state and a possibly null phone number as Observables, plus one text and three
 * actions.
 */
package app.session.reset

import app.arch.binding.ViewModelLifecycle
import io.reactivex.Observable

interface ResetScreen : ViewModelLifecycle {
    val mfaActivated: Observable<Boolean>
    val phoneNumber: Observable<String?>

    fun getMfaDescriptionText(): String

    fun changePhoneNumber()

    fun activate()
    fun deactivate()
}
