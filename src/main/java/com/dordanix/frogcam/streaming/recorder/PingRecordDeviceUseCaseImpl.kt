/*
 * Polls a device's ping endpoint on the computation scheduler and turns each Boolean answer into a
 * PingState. The first ping fires immediately, and later pings follow every interval.
 */
package com.dordanix.frogcam.streaming.recorder

import feature.streaming.recorder.PingRecordDeviceUseCase
import feature.streaming.recorder.PingState
import app.arch.binding.optional.DataStreams
import com.dordanix.frogcam.base.service.DeviceService
import com.dordanix.frogcam.base.network.ApiFactory
import com.dordanix.frogcam.base.network.TokenType
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class PingRecordDeviceUseCaseImpl(
    private val deviceApi: DeviceService =
            ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService::class.java),
    private val schedulerProvider: DataStreams
) : PingRecordDeviceUseCase {

    override fun observePing(deviceUuid: String, interval: Long, timeUnit: TimeUnit): Observable<PingState> =
            Observable.interval(0, interval, timeUnit, schedulerProvider.computation)
                    .flatMapMaybe { deviceApi.pingDevice(deviceUuid).toMaybe().onErrorComplete() }
                    .map(UpToDateStateMapper)
}
