package app.session.reset

import app.arch.binding.ViewModelLifecycle
import c.a.r

interface ResetScreen : ViewModelLifecycle {
    fun isEmailValid(): r<Boolean>
    fun emailChanges(): r<String>

    fun getEmail(): String

    fun hideKeyboard()

    fun requestReset()
    fun deactivate()
}
