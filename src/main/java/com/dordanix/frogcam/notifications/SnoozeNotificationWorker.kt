/*
 * Background job enqueued by the snooze receiver. It reads the device, endpoint and hours from its
 * input data, which createInputData writes under the same keys. It then calls
 * DeviceEndpointLinker.link and blocks the worker thread until the result arrives. A missing
 * device or endpoint fails the work at once.
 */
package com.dordanix.frogcam.notifications

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.notification.endpoint.DeviceEndpointLinker
import org.koin.standalone.KoinComponent
import org.koin.standalone.get

class SnoozeNotificationWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams), KoinComponent {

    override fun doWork(): ListenableWorker.Result {
        val device = inputData.getString("device") ?: return ListenableWorker.Result.failure()
        val mobileEndpoint = inputData.getString("mobile_endpoint") ?: return ListenableWorker.Result.failure()
        // A missing hours value reads as 0.
        val hours = inputData.getInt("hours", 0)

        // The linker is resolved from Koin each time the work runs.
        val deviceEndpointLinker: DeviceEndpointLinker = get()

        // A present error means the snooze could not be applied
        return deviceEndpointLinker
            .link(device, mobileEndpoint, hours)
            .blockingGet()
            ?.let { ListenableWorker.Result.failure() }
            ?: ListenableWorker.Result.success()
    }

    companion object {
        fun createInputData(deviceId: String, mobileEndpointId: String, hours: Int): Data {
            val pairs = listOf(
                "device" to deviceId,
                "mobile_endpoint" to mobileEndpointId,
                "hours" to hours
            )
            return Data.Builder().run {
                // Data.Builder.put takes mixed value types, so hours is stored as an int and
                // getInt reads it back.
                pairs.forEach { put(it.first, it.second) }
                build()
            }
        }
    }
}
