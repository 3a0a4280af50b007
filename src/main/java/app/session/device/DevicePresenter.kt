/*
 * Binds a DeviceScreen through ViewModelBinder and declares no members of its own.
 */
package app.session.device

import app.arch.binding.ViewModelBinder

interface DevicePresenter : ViewModelBinder<DeviceScreen> {
}
