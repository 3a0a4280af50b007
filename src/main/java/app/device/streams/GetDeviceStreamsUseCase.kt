/*
 * Declares how the stream URLs of a given device are fetched.
 */
package app.device.streams

import app.stream.StreamUrls
import com.dordanix.frogcam.base.api.data.device.Device
import io.reactivex.Single

interface GetDeviceStreamsUseCase {
    fun fetchStreamUrls(device: Device): Single<StreamUrls>
}
