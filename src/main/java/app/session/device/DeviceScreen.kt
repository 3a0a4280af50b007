package app.session.device

import app.arch.binding.ViewModelLifecycle
import io.reactivex.subjects.Subject
import io.reactivex.Observable

interface DeviceScreen : ViewModelLifecycle {
    fun nameChanges(): Observable<String>
    fun showRenameDialog()
    fun isRenameEnabled(): Observable<Boolean>

    fun confirmRename()
    fun clearName()

    fun getSelectedName(): Subject<String>

    fun getDeviceId(): String
    fun getDeviceName(): String
    fun getDeviceModel(): String
    fun getFirmware(): String
    fun getOwner(): String
    fun getLocation(): String
}
