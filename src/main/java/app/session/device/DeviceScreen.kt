package app.session.device

import app.arch.binding.ViewModelLifecycle
import c.a.o0.d_2
import c.a.r

interface DeviceScreen : ViewModelLifecycle {
    fun nameChanges(): r<String>
    fun showRenameDialog()
    fun isRenameEnabled(): r<Boolean>

    fun confirmRename()
    fun clearName()

    fun getSelectedName(): d_2<String>

    fun getDeviceId(): String
    fun getDeviceName(): String
    fun getDeviceModel(): String
    fun getFirmware(): String
    fun getOwner(): String
    fun getLocation(): String
}
