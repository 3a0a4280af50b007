/*
 * Declares asynchronous saving of Country arrays and querying them while excluding the given
 * DeviceKind values.
 */
package app.device.api

import io.reactivex.Completable
import io.reactivex.Single

interface DeviceRemoteApi {

    fun saveDevices(devices: Array<Country>): Completable

    fun queryDevices(kindExcluded: Array<DeviceKind>): Single<Array<Country>>
}
