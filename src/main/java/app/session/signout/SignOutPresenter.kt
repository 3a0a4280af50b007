/*
 * Binds a SignOutScreen through ViewModelBinder and declares no members of its own.
 */
package app.session.signout

import app.arch.binding.ViewModelBinder

interface SignOutPresenter : ViewModelBinder<SignOutScreen> {
}
