/*
 * A sticky foreground service that connects a GoogleApiClient to the Play services location API.
 * Once connected, it requests fused updates at a 5000 ms interval and passes each fix, with the
 * previous one, to the static change listeners. Connection events go to the static connection
 * listeners. Static helpers bind to the service to add or remove geofences through the connected
 * client. The static geofences set holds fences loaded at start plus those registered
 * successfully, minus those removed successfully. The client connects only in onStartCommand, so
 * geofence calls and updates work only after startService.
 */
package com.dordanix.frogcam.location;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.drawable.DrawableIds;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.dordanix.frogcam.base.utilities.BuildConfigUtils;
import com.dordanix.frogcam.base.utilities.DistributionChannel;
import com.dordanix.frogcam.location.geofence.AppGeofence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private static final int foregroundNotificationId = ViewIds.service_foreground_location;

	/**
	 * The listener sets and the geofence set are static, so callers can register or query them
	 * whether or not a service instance exists.
	 */
	private static Set<LocationConnectionListener> connectionListeners = Collections.synchronizedSet(new HashSet<LocationConnectionListener>());

	private static Set<LocationChangeListener> locationListeners = Collections.synchronizedSet(new HashSet<LocationChangeListener>());

	/**
	 * Filled by loadGeofences and by successful registrations; successful removals take fences out
	 * again.
	 */
	private static Set<AppGeofence> geofences = Collections.synchronizedSet(new HashSet<AppGeofence>());

	private final IBinder binder = new LocationBinder();

	/**
	 * Created lazily by connectApiClient; it stays null until the first start command.
	 */
	private GoogleApiClient apiClient;

	/**
	 * Null until the first fix, so the first callback passes null as the previous location.
	 */
	private Location lastLocation = null;

	/**
	 * Tracks whether this instance holds an active update request, so requests are not doubled and
	 * removals are not issued for nothing.
	 */
	private boolean updatesRequested = false;

	public static void removeConnectionListener(LocationConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service and matches on this class's name.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo serviceInfo : services) {
			if (LocationService.class.getName().equals(serviceInfo.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	public static void startService(Context context) {
		Intent intent = new Intent(context, LocationService.class);

		// From Android O on, a service started this way must call startForeground soon afterwards;
		// onStartCommand does this first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, LocationService.class));
	}

	private boolean isApiClientConnected() {
		return apiClient != null && apiClient.isConnected();
	}

	private void loadGeofences() {
		Set<AppGeofence> loaded = AppGeofence.load(this);

		geofences.addAll(loaded);
	}

	private void notifyListenersDisconnected() {
		for (LocationConnectionListener listener : connectionListeners) {
			listener.onConnected(this);
		}
	}

	private void notifyListenersSuspended() {
		for (LocationConnectionListener listener : connectionListeners) {
			listener.onSuspended(this);
		}
	}

	private void requestLocationUpdates() {
		if (!isApiClientConnected()) {
			return;
		}

		// Any earlier request is removed first, so only one request stays registered with the
		// fused provider.
		if (updatesRequested) {
			removeLocationUpdates();
		}

		LocationRequest request = LocationRequest.create();

		updatesRequested = true;
		request.setPriority(100);
		// With both intervals at 5000 ms, updates arrive about every five seconds and no faster.
		request.setInterval(5000);
		request.setFastestInterval(5000);

		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
	}

	private void removeLocationUpdates() {
		// Does nothing unless the client is connected and this instance has an outstanding
		// request.
		if (!isApiClientConnected() || !updatesRequested) {
			return;
		}

		updatesRequested = false;
		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
	}

	@Override
	public void onConnectionSuspended(int reason) {
		if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
			Log.d(LocationService.class.getCanonicalName(), "Location service suspended (" + reason + ")");
		}

		notifyListenersSuspended();
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
			Log.d(LocationService.class.getCanonicalName(), "Binding location update service");
		}

		return binder;
	}

	@Override
	public void onDestroy() {
		if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
			Log.d(LocationService.class.getCanonicalName(), "Stopping location update service");
		}

		// The client is disconnected (which removes updates first) before the foreground state
		// ends; passing true also removes the notification.
		disconnectApiClient();
		stopForeground(true);

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
			Log.d(LocationService.class.getCanonicalName(), "Starting location update service");
		}

		// Runs on every start command, before connecting, so the foreground requirement is met
		// each time the service is started.
		startForeground(foregroundNotificationId, buildNotification());

		connectApiClient();
		// Repeated start commands add the loaded fences again; the set drops entries that are
		// equal to existing ones.
		loadGeofences();

		// START_STICKY lets the system recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
			Log.d(LocationService.class.getCanonicalName(), "Unbinding location update service");
		}

		return super.onUnbind(intent);
	}

	public static void clearConnectionListeners() {
		connectionListeners.clear();
	}

	public static void removeLocationListener(LocationChangeListener listener) {
		locationListeners.remove(listener);
	}

	private Notification buildNotification() {
		androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this);
		String message = getString(StringResources.local_notification_locationing);

		// The notification is ongoing, so the user cannot swipe it away while the service is in
		// the foreground.
		builder.setOngoing(true)
				.setContentTitle(getString(StringResources.app_name))
				.setContentText((CharSequence)message)
				.setTicker(message)
				.setSmallIcon(DrawableIds.ic_notification)
				.setChannelId("com.dordanix.frogcam.notifications.NotificationManager");

		return builder.build();
	}

	@Override
	public void onConnected(Bundle bundle) {
		if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
			Log.d(LocationService.class.getCanonicalName(), "Location service connected");
		}

		// Connection listeners are told of the connection before updates are requested.
		notifyListenersDisconnected();
		requestLocationUpdates();
	}

	public static void addConnectionListener(LocationConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public static boolean hasLocationPermission(Context context) {
		boolean hasFineLocation = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean hasCoarseLocation = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		// Returns true only when both fine and coarse location are granted.
		return hasFineLocation && hasCoarseLocation;
	}

	public static void addLocationListener(LocationChangeListener listener) {
		locationListeners.add(listener);
	}

	private void connectApiClient() {
		if (apiClient == null) {
			apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this).build();
		}

		// Repeated start commands do not reconnect a client that is already connected or
		// connecting.
		if (!apiClient.isConnected() && !apiClient.isConnecting()) {
			apiClient.connect();
		}
	}

	private void disconnectApiClient() {
		if (!isApiClientConnected()) {
			return;
		}

		// Updates are removed while the client is still connected; removeLocationUpdates returns
		// early once it is not.
		removeLocationUpdates();
		apiClient.disconnect();
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		// Only the network provider is checked; a missing LocationManager counts as disabled.
		return (locationManager != null) ? locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) : false;
	}

	private void notifyListenersFailed(ConnectionResult result) {
		for (LocationConnectionListener listener : connectionListeners) {
			listener.onConnectionFailed(this, result);
		}
	}

	public static void registerGeofence(Context context, AppGeofence geofence, Intent intent) {
		List<AppGeofence> geofenceList = new ArrayList<>();

		geofenceList.add(geofence);

		registerGeofences(context, geofenceList, intent);
	}

	public static void registerGeofences(final Context context, final List<AppGeofence> geofenceList, final Intent intent) {
		// An empty list returns without binding to the service.
		if (geofenceList.size() == 0) {
			return;
		}

		final ServiceConnection connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Keeps this connection, because inside the callback below `this` is the callback
				// itself.
				final ServiceConnection connection = this;

				((LocationBinder)binder).getService().registerGeofences(geofenceList, intent, new GeofenceResultCallback() {

					@Override
					public void onFailure() {
						// Both outcomes unbind, so each binding lasts for exactly one registration
						// call.
						context.unbindService(connection);
					}

					@Override
					public void onSuccess() {
						context.unbindService(connection);
					}
				});
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		// BIND_AUTO_CREATE creates the service if needed, but only onStartCommand connects the
		// client. When the service was not started, the inner call reports failure and unbinds.
		context.bindService(new Intent(context, LocationService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public static void registerGeofences(final Context context, final Intent intent) {
		// Registers a list copy of every tracked geofence with the given intent; each one is
		// tracked, so each is removed and then added again.
		registerGeofences(context, new ArrayList<>(geofences), intent);
	}

	public static void unregisterGeofence(Context context, AppGeofence geofence) {
		List<AppGeofence> geofenceList = new ArrayList<>();

		geofenceList.add(geofence);

		unregisterGeofences(context, geofenceList);
	}

	public static void unregisterGeofences(final Context context, final List<AppGeofence> geofenceList) {
		ServiceConnection connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				final ServiceConnection connection = this;

				((LocationBinder)binder).getService().unregisterGeofences(geofenceList, new GeofenceListener() {

					@Override
					public void onSuccess() {
						// As with registration, success and failure both unbind.
						context.unbindService(connection);
					}

					@Override
					public void onFailure() {
						context.unbindService(connection);
					}
				});
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		context.bindService(new Intent(context, LocationService.class), connection, Context.BIND_AUTO_CREATE);
	}

	private void notifyLocationChanged(Location lastLocation, Location location) {
		for (LocationChangeListener listener : locationListeners) {
			listener.onLocationChanged(lastLocation, location);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
			Log.d(LocationService.class.getCanonicalName(), "Location service connection failed (" + result.getErrorCode() + "): " + result.toString());
		}

		notifyListenersFailed(result);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
			Log.d(LocationService.class.getCanonicalName(), "Updated Location: " + location.toString());
		}

		// The previous fix is read before it is overwritten, so listeners get the pair (previous,
		// new).
		Location lastLocation = this.lastLocation;

		this.lastLocation = location;

		notifyLocationChanged(lastLocation, location);
	}

	private void registerGeofences(final List<AppGeofence> geofenceList, final Intent intent, final GeofenceResultCallback callback) {
		// An empty list counts as success, while an unconnected client counts as failure; neither
		// one reaches the geofencing API.
		if (geofenceList.size() == 0) {
			if (callback != null) {
				callback.onSuccess();
			}

			return;
		} else if (!isApiClientConnected()) {
			if (callback != null) {
				callback.onFailure();
			}

			return;
		}

		List<AppGeofence> registered = new ArrayList<>();

		// Fences that are already tracked are removed first, and the whole method runs again. With
		// [A, B] and A tracked, A is removed; on success neither is tracked, so the rerun adds
		// both.
		for (AppGeofence geofence : geofenceList) {
			if (geofences.contains(geofence)) {
				registered.add(geofence);
			}
		}

		if (registered.size() > 0) {
			unregisterGeofences(registered, new GeofenceListener() {

				@Override
				public void onSuccess() {
					registerGeofences(geofenceList, intent, callback);
				}

				@Override
				public void onFailure() {
					if (callback != null) {
						callback.onFailure();
					}
				}
			});

			return;
		}

		final List<String> ids = new ArrayList<>();
		final List<Geofence> fences = new ArrayList<>();

		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		GeofencingRequest request;
		PendingIntent pendingIntent = null;

		for (AppGeofence geofence : geofenceList) {
			ids.add(geofence.getId());
			fences.add(geofence.getGeofence());
		}

		builder.addGeofences(fences);

		request = builder.build();

		// With no intent, the request is sent with a null PendingIntent.
		if (intent != null) {
			// Every registration uses request code 0 with FLAG_UPDATE_CURRENT. An intent that
			// matches an earlier one reuses that PendingIntent with the new extras.
			pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		LocationServices.GeofencingApi.addGeofences(apiClient, request, pendingIntent).setResultCallback(new ResultCallback<Status>() {

			@Override
			public void onResult(Status status) {
				if (status.isSuccess()) {
					if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
						Log.d(getClass().getCanonicalName(), "Geofence(s) registered successfully:" + String.valueOf(ids));
					}

					for (AppGeofence geofence : geofenceList) {
						// Only after the API reports success is each fence persisted through
						// register and added to the tracked set.
						geofence.register(LocationService.this);

						geofences.add(geofence);
					}

					if (callback != null) {
						callback.onSuccess();
					}
				} else {
					if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
						Log.d(getClass().getCanonicalName(), "Geofence(s) register failed:" + String.valueOf(ids) + "\n" + status);
					}

					if (callback != null) {
						callback.onFailure();
					}
				}
			}
		});
	}

	private void unregisterGeofences(final List<AppGeofence> geofenceList, final GeofenceListener callback) {
		if (!isApiClientConnected()) {
			if (callback != null) {
				callback.onFailure();
			}

			return;
		}

		final List<String> ids = new ArrayList<>();

		for (AppGeofence geofence : geofenceList) {
			ids.add(geofence.getId());
		}

		// Removal goes by fence id only, and the ids are collected from the given list.
		LocationServices.GeofencingApi.removeGeofences(apiClient, ids).setResultCallback(new ResultCallback<Status>() {

			@Override
			public void onResult(Status status) {
				if (status.isSuccess()) {
					if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
						Log.d(getClass().getCanonicalName(), "Geofence(s) unregistered successfully:" + String.valueOf(ids));
					}

					for (AppGeofence geofence : geofenceList) {
						// On success, each fence's stored record is removed by id and the fence
						// leaves the tracked set.
						AppGeofence.unregister(LocationService.this, geofence.getId());

						geofences.remove(geofence);
					}

					if (callback != null) {
						callback.onSuccess();
					}
				} else {
					if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
						Log.d(getClass().getCanonicalName(), "Geofence(s) unregister failed:" + String.valueOf(ids) + "\n" + status);
					}

					if (callback != null) {
						callback.onFailure();
					}
				}
			}
		});
	}

	/**
	 * Used by the private registerGeofences; GeofenceListener has the same shape and serves
	 * removals.
	 */
	private interface GeofenceResultCallback {

		void onSuccess();

		void onFailure();
	}

	private interface GeofenceListener {

		void onSuccess();

		void onFailure();
	}

	public interface LocationChangeListener {

		void onLocationChanged(Location lastLocation, Location location);
	}

	public interface LocationConnectionListener {

		void onSuspended(Context context);

		void onConnectionFailed(Context context, ConnectionResult result);

		void onConnected(Context context);
	}

	/**
	 * The static helpers cast the bound IBinder to this class, which works when the client runs in
	 * the same process as the service.
	 */
	private class LocationBinder extends Binder {

		public LocationService getService() {
			return LocationService.this;
		}
	}
}
