package app.session.device

import io.reactivex.Single

interface DeviceNameValidator {
    fun isNameAvailable(name: String): Single<Boolean>
}
