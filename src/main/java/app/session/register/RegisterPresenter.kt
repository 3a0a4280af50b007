/*
 * Binds a RegisterScreen through ViewModelBinder and declares no members of its own.
 */
package app.session.register

import app.arch.binding.ViewModelBinder

interface RegisterPresenter : ViewModelBinder<RegisterScreen> {
}
