/*
 * Registers geofences through LocationService, with transitions delivered to
 * GeofenceTransitionService. The work returns early when the location permission is missing or
 * location is disabled. If the location service is already running, it registers the geofences at
 * once. Otherwise it adds a GeofenceStartCallback and starts the service; on connection the
 * callback registers the geofences, then stops the service and clears the listeners. Every path
 * reports success.
 */
package com.dordanix.frogcam.location.geofence

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.common.ConnectionResult
import com.dordanix.frogcam.base.utilities.BuildConfigUtils
import com.dordanix.frogcam.base.utilities.DistributionChannel
import com.dordanix.frogcam.location.LocationService
import java.util.concurrent.TimeUnit

class GeofenceRegistrationWorker(context: Context, params: WorkerParameters): Worker(context, params) {
    companion object {
        /**
         * Four hours in milliseconds, which is 14,400,000.
         */
        val intervalMillis = TimeUnit.HOURS.toMillis(4)
    }

    /**
     * Every outcome stops the location service and clears all connection listeners, so the
     * callback acts only once for each start.
     */
    class GeofenceStartCallback : LocationService.LocationConnectionListener {
        override fun onSuspended(context: Context) {
            LocationService.stopService(context.applicationContext)
            LocationService.clearConnectionListeners()
        }

        override fun onConnected(receivedContext: Context) {
            val context = receivedContext.applicationContext
            val geofenceServiceIntent = Intent(context, GeofenceTransitionService::class.java)
            LocationService.registerGeofences(context, geofenceServiceIntent)
            LocationService.stopService(context)
            LocationService.clearConnectionListeners()
        }

        override fun onConnectionFailed(context: Context, connectionResult: ConnectionResult) {
            LocationService.stopService(context.applicationContext)
            LocationService.clearConnectionListeners()
        }
    }

    override fun doWork(): Result {
        // Debug logging is skipped for store builds.
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
            Log.d(GeofenceRegistrationWorker::class.java.canonicalName, "Executing work")
        }

        val context = applicationContext

        // Check for location permissions
        if (!LocationService.hasLocationPermission(context)) {
            // A missing permission or disabled location still counts as success, so WorkManager
            // does not retry this run.
            return Result.success()
        }

        //Check if location is enabled or not
        if (!LocationService.isLocationEnabled(context)) {
            return Result.success()
        }

        // Start the geofence service directly if the location service is already running
        if (LocationService.isServiceRunning(context)) {
            val geofenceServiceIntent = Intent(context, GeofenceTransitionService::class.java)
            LocationService.registerGeofences(context, geofenceServiceIntent)
            return Result.success()
        }

        // Register a listener that starts the geofence service once connected,
        // then start the location service
        LocationService.addConnectionListener(GeofenceStartCallback())
        LocationService.startService(context)

        return Result.success()
    }
}
