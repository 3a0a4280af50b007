/*
 * On any broadcast it receives, it schedules periodic geofence registration work at the worker's
 * own interval. Existing work is cancelled and then replaced under one unique name.
 */
package com.dordanix.frogcam.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.dordanix.frogcam.location.geofence.GeofenceRegistrationWorker;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class BootCompletedReceiver extends BroadcastReceiver {

    protected void scheduleGeofenceWork(final WorkManager workManager) {
        final PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(GeofenceRegistrationWorker.class,
                GeofenceRegistrationWorker.Companion.getIntervalMillis(),
                TimeUnit.MILLISECONDS)
                .build();

        // Cancels anything tagged with this string. Enqueueing with REPLACE also cancels any
        // existing unique work of the same name, so repeated broadcasts leave one schedule.
        workManager.cancelAllWorkByTag("geofence_registration_worker_tag");
        workManager.enqueueUniquePeriodicWork("geofence_registration_worker_tag", ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The context and intent are not read, so every delivered broadcast reschedules the work.
        scheduleGeofenceWork(WorkManager.getInstance());
    }
}
