package app.session.register

import app.arch.binding.ViewModelLifecycle
import io.reactivex.subjects.Subject

interface RegisterScreen : ViewModelLifecycle {
    fun titleChanges(): Subject<String>

    fun getEmail(): String

    fun getPassword(): String

    fun clearForm()
    fun submit()
}
