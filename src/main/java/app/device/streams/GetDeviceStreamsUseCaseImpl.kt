/*
 * Looks up a camera's video stream through the event API, stores the fetched stream on the
 * device's camera and returns the stream's publishing URLs.
 */
package app.device.streams

import app.stream.StreamUrls
import com.dordanix.frogcam.base.api.data.device.Device
import com.dordanix.frogcam.base.service.EventService
import com.dordanix.frogcam.base.network.ApiFactory
import com.dordanix.frogcam.base.network.TokenType
import io.reactivex.Single

class GetDeviceStreamsUseCaseImpl(
        private val streamApi: EventService = ApiFactory(tokenType = TokenType.USER_TOKEN).createApi(EventService::class.java))

    :GetDeviceStreamsUseCase {

    override fun fetchStreamUrls(device: Device): Single<StreamUrls> {
        // Returns from inside the block when a stream id exists; otherwise falls through to the error.
        return device.camera
                ?.apply { videoStreamUuid?.also { streamId ->
                    return streamApi.getStream(streamId).doOnSuccess { device.camera.videoStream = it }.map { stream -> stream.publishingUrls }
                } }
                .let { Single.error(IllegalStateException("`videoStreamUuid` null.")) }

    }
}
