package app.session.reset

import app.arch.binding.ViewModelLifecycle
import io.reactivex.Observable

interface ResetScreen : ViewModelLifecycle {
    fun isEmailValid(): Observable<Boolean>
    fun emailChanges(): Observable<String>

    fun getEmail(): String

    fun hideKeyboard()

    fun requestReset()
    fun deactivate()
}
