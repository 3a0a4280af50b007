package app.session.signin

import app.arch.binding.ViewModelLifecycle
import io.reactivex.subjects.Subject
import io.reactivex.Observable

interface SignInScreen : ViewModelLifecycle {
    fun emailChanges(): Subject<String>
    fun isFormValid(): Observable<Boolean>

    fun getEmail(): String
    fun getPassword(): String

    fun hideKeyboard()
}
