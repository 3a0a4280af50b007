package app.session.signin

import app.arch.binding.ViewModelLifecycle
import c.a.o0.d_2
import c.a.r

interface SignInScreen : ViewModelLifecycle {
    fun emailChanges(): d_2<String>
    fun isFormValid(): r<Boolean>

    fun getEmail(): String
    fun getPassword(): String

    fun hideKeyboard()
}
