/*
 * Screen model with a description text and two actions, activate and skip.
 */
package app.session.signout

import app.arch.binding.ViewModelLifecycle

interface SignOutScreen : ViewModelLifecycle {
    fun getDescriptionText(): String

    fun activate()
    fun skip()
}
