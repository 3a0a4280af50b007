package app.session.signout

import app.arch.binding.ViewModelLifecycle

interface SignOutScreen : ViewModelLifecycle {
    fun getUserName(): String

    fun logout()
    fun dismiss()
}
