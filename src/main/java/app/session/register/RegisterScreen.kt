/*
 * Screen model with the phone number as a Subject that can be both fed and observed, plus two
 * texts and two actions.
 */
package app.session.register

import app.arch.binding.ViewModelLifecycle
import io.reactivex.subjects.Subject

interface RegisterScreen : ViewModelLifecycle {
    val phoneNumber: Subject<String>

    fun getDescriptionText(): String

    fun getTitleText(): String

    fun enterNumber()
    fun selectNumber()
}
