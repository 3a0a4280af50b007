/*
 * Holds the phone number as a Subject and whether activation is enabled as an Observable, with two
 * texts and an activate action.
 */
package app.session.signin

import app.arch.binding.ViewModelLifecycle
import io.reactivex.subjects.Subject
import io.reactivex.Observable

interface SignInScreen : ViewModelLifecycle {
    val phoneNumber: Subject<String>
    val activateEnabled: Observable<Boolean>

    fun getDescriptionText(): String
    fun getHintText(): String

    fun activate()
}
