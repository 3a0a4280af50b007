package app.session.register

import app.arch.binding.ViewModelLifecycle
import c.a.o0.d_2

interface RegisterScreen : ViewModelLifecycle {
    fun titleChanges(): d_2<String>

    fun getEmail(): String

    fun getPassword(): String

    fun clearForm()
    fun submit()
}
