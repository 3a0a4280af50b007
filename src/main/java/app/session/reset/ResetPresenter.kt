/*
 * Binds a ResetScreen through ViewModelBinder and declares no members of its own.
 */
package app.session.reset

import app.arch.binding.ViewModelBinder

interface ResetPresenter : ViewModelBinder<ResetScreen> {

}
