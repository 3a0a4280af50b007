package app.device.streams

import com.dordanix.frogcam.base.api.data.device.Device

/**
 * Loads the stream attributes of the devices (each camera's stream, kept in the device); it keeps no state of its own,
 * so one is created per request (StatelessServiceFactory, FrogCamApplication.getStreamAttributesLoader).
 */
class StatelessService(private val streams: GetDeviceStreamsUseCase = GetDeviceStreamsUseCaseImpl()) {

    fun loadFor(devices: Array<Device>?) {
        // a device without a stream has nothing to load
        devices?.forEach { streams.fetchStreamUrls(it).subscribe({ }, { }) }
    }
}
