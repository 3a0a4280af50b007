/*
 * Declares an asynchronous search that returns Country values for a given search prefix.
 */
package app.device.api

import io.reactivex.Single

interface DeviceSearchApi {

    fun searchDevices(searchPrefix: String): Single<Array<Country>>
}
