/*
 * Binds a SignInScreen through ViewModelBinder and declares no members of its own.
 */
package app.session.signin

import app.arch.binding.ViewModelBinder

interface SignInPresenter : ViewModelBinder<SignInScreen> {
}
