/*
 * Screen that edits one device's geofence. onCreate restores the group from saved state or
 * arguments, and onCreateView builds the adapter and wires its callbacks. onResume checks the
 * location, foreground-service and boot permissions, then starts the location service if needed.
 * Enabling checks device location, shows progress, listens for a fix and arms a one-minute
 * timeout. A fix fills the coordinates and enables the adapter; a failure, suspension or timeout
 * shows an alert that leaves the screen. On back navigation, with all permissions held, a changed
 * group is reported to the listener and registered or unregistered with the location service.
 */
package app.devicesettings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import device.settings.group.GeofenceGroup;
import app.camera.settings.DetectionRange;
import app.camera.settings.GeofenceRadiusSetting;

import com.google.android.gms.common.ConnectionResult;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment;
import com.dordanix.frogcam.location.LocationService;
import com.dordanix.frogcam.location.geofence.GeofenceTransitionService;

import java.util.ArrayList;
import java.util.List;

public class GeofenceSettingsFragment extends BaseSettingsFragment implements LocationService.LocationConnectionListener, LocationService.LocationChangeListener {

    public interface OnGeofenceItemListener {

        void onGeofenceItemChanged(GeofenceGroup geofenceItem);
    }

    private ListView listView;

    /**
     * Read from the arguments in onCreate; its UUID and display name go into the saved geofence
     * settings.
     */
    private Device device = null;

    /**
     * Saved state is tried first and the arguments only if nothing was saved, so edits survive
     * recreation.
     */
    private GeofenceGroup geofenceItem = null;

    private GeofenceSettingsAdapter adapter = null;

    private OnGeofenceItemListener listener = null;

    /**
     * True while a rationale dialog, a system permission request or the denial alert is open. It
     * makes checkAndRequestPermissions return early, so only one request runs at a time.
     */
    private boolean permissionRequestPending = false;

    /**
     * The four permission flags are filled by checkAndRequestPermissions and updated by
     * onRequestPermissionsResult.
     */
    private boolean hasFineLocation = false;

    private boolean hasCoarseLocation = false;

    private boolean hasForegroundService = false;

    private boolean hasBootCompletedPermission = false;

    /**
     * Combination of the four flags; isBackNavigable saves changes only when it is true.
     */
    private boolean hasAllPermissions = false;

    /**
     * Held so onPause can dismiss it and clear the pending flag.
     */
    private DialogFragment permissionDialog = null;

    /**
     * Replaced by each startLocationTimeout call; it stays null until the first call, which
     * cancelLocationTimeout checks for.
     */
    private Handler handler = null;

    /**
     * Sends a timed-out location request through the same failure path as a lost connection, but
     * only when isAdded or isResumed is true.
     */
    private Runnable locationTimeoutRunnable = new Runnable() {

        @Override
        public void run() {

            if (isAdded() || isResumed()) {

                onConnectionFailed(getContext(), null);
            }
        }
    };

    /**
     * With device location off, the adapter is set back off and an alert is shown. Otherwise
     * progress is shown, the location listener is registered before the service starts, and the
     * timeout is armed last.
     */
    private void enableGeofencing() {

        if (!LocationService.isLocationEnabled(getContext())) {

            this.adapter.setGeofenceEnabled(false);
            this.adapter.refresh();
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(StringResources.devicesettings_geofence_location_disabled_alert_title),
                    SkinStringResolver.getInstance().resolveResId(getContext(), StringResources.devicesettings_geofence_location_disabled_alert_message));
            dialog.show(getFragmentManager(), null);
            return;
        }

        this.showProgress();
        LocationService.addLocationListener(this);
        this.startLocationService();
        this.startLocationTimeout();
    }

    /**
     * Returns true when a rationale dialog or permission request is now open or was already
     * pending, and false only when all four permissions are held.
     */
    private boolean ensurePermissions() {

        return this.checkAndRequestPermissions(true);
    }

    /**
     * Sets fixed coordinates, the TWO_HUNDRED_METERS range and both actions off, with
     * applyState(false). It marks the group changed so that the save on back navigation picks this
     * up.
     */
    private void applyDefaultLocation() {

        this.geofenceItem.getGeofence().getLocation().getLatitude().setLatitude(52.5167);
        this.geofenceItem.getGeofence().getLocation().getLongitude().setLongitude(13.3833);
        this.geofenceItem.getGeofence().getLocation().applyState(false);
        this.geofenceItem.getGeofence().getRadius().setSelected(DetectionRange.TWO_HUNDRED_METERS);
        this.geofenceItem.getNotifications().setValue(false);
        this.geofenceItem.getRecording().setValue(false);
        this.geofenceItem.setChanged(true);
    }

    /**
     * Builds a DeviceGeofenceSettings from the device and group, converting the selected range to
     * meters. It registers the settings together with the transition service intent when the group
     * is active, unregisters them otherwise, and then clears the changed flag.
     */
    private void saveGeofence() {

        DeviceGeofenceSettings geofenceSettings = new DeviceGeofenceSettings(this.device.getUuid(),
                this.geofenceItem.getGeofence().getLocation().getLatitude().getLatitude(), this.geofenceItem.getGeofence().getLocation().getLongitude().getLongitude(),
                GeofenceRadiusSetting.getRadiusMeters(this.geofenceItem.getGeofence().getRadius().getSelectedRadius()),
                this.geofenceItem.getRecording().getValue(), this.geofenceItem.getNotifications().getValue(), this.device.getDisplayName());

        Intent intent = new Intent(this.getBaseActivity().getApplicationContext(), GeofenceTransitionService.class);

        /* Active geofences are registered together with the transition service intent */
        if (this.geofenceItem.isActive()) {
            LocationService.registerGeofence(this.getBaseActivity().getBaseContext(), geofenceSettings, intent);
        } else {
            LocationService.unregisterGeofence(this.getBaseActivity().getBaseContext(), geofenceSettings);
        }

        this.geofenceItem.setChanged(false);
    }

    /**
     * Called only from enableGeofencing, after the location listener is added. It is cancelled by
     * onLocationChanged, onConnectionFailed and onPause.
     */
    private void startLocationTimeout() {

        /* Reports a location failure unless the timeout is cancelled by a received location within a minute. */
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this.locationTimeoutRunnable, 60 * 1000);
    }

    /**
     * Starts the service when there are unsaved changes or the adapter shows geofencing on. It is
     * reached only after permissions are confirmed, from onResume or from the permission result.
     */
    private void requestLocationIfNeeded() {

        if (this.geofenceItem.isChanged() || this.adapter.isGeofenceEnabled()) {

            this.startLocationService();
        }
    }

    /**
     * The connection listener is added only when this call starts the service itself; if the
     * service is already running, this fragment gets no connection callbacks from this path.
     */
    private void startLocationService() {

        if (!LocationService.isServiceRunning(this.getBaseActivity())) {

            LocationService.addConnectionListener(this);
            LocationService.startService(this.getBaseActivity().getBaseContext());
        }
    }

    private void cancelLocationTimeout() {

        if (this.handler != null) {
            this.handler.removeCallbacks(this.locationTimeoutRunnable);
        }
    }

    /**
     * Stops the service and removes both listeners; called on pause and on a connection failure.
     */
    private void stopLocationUpdates() {

        LocationService.stopService(this.getBaseActivity().getBaseContext());
        LocationService.removeConnectionListener(this);
        LocationService.removeLocationListener(this);
    }

    /**
     * Re-reads all four permissions from the system on each call. If requestRationale is set and
     * any rationale is due, a non-cancelable dialog is shown. Its dismissal calls this method
     * again with false, so the second pass goes straight to the system request for only the
     * missing permissions.
     */
    private boolean checkAndRequestPermissions(boolean requestRationale) {

        if (this.permissionRequestPending) {
            return true;
        }

        Context context = this.getActivity().getBaseContext();

        List<String> permissions = new ArrayList<>();
        this.hasFineLocation = (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
        this.hasCoarseLocation = (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED);

        // FOREGROUND_SERVICE is checked only from API 28 on; below that it counts as granted and
        // is never requested.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            this.hasForegroundService = (ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE") == PackageManager.PERMISSION_GRANTED);
        } else {
            this.hasForegroundService = true;
        }
        this.hasBootCompletedPermission = (ContextCompat.checkSelfPermission(context, "android.permission.RECEIVE_BOOT_COMPLETED") == PackageManager.PERMISSION_GRANTED);

        this.hasAllPermissions = (this.hasFineLocation && this.hasCoarseLocation && this.hasForegroundService && this.hasBootCompletedPermission);

        if (!this.hasAllPermissions) {

            boolean showFineLocationRationale = this.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");
            boolean showAccessCoarseLocationRationale = this.shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION");
            boolean showBootCompletedRationale = this.shouldShowRequestPermissionRationale("android.permission.RECEIVE_BOOT_COMPLETED");
            boolean showForegroundServiceRationale = false;

            if (android.os.Build.VERSION.SDK_INT >= 28) {
                showForegroundServiceRationale = this.shouldShowRequestPermissionRationale("android.permission.FOREGROUND_SERVICE");
            }

            // Example: fine location was denied before, so its rationale is due, and
            // requestRationale is true. The dialog is shown and true is returned; after dismissal,
            // the call with false requests ACCESS_FINE_LOCATION plus any other missing permission.
            if (requestRationale && (showFineLocationRationale || showAccessCoarseLocationRationale
                    || showForegroundServiceRationale || showBootCompletedRationale)) {

                this.permissionRequestPending = true;
                this.permissionDialog = AlertDialogFragment.newInstance(getString(StringResources.devicesettings_geofence_permission_rationale_title),
                        SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.devicesettings_geofence_permission_rationale_message));
                ((AlertDialogFragment) this.permissionDialog).setDismissListener(new AlertDialogFragment.OnDialogDismissListener() {

                    @Override
                    public void onDismiss() {

                        GeofenceSettingsFragment.this.permissionDialog = null;
                        GeofenceSettingsFragment.this.permissionRequestPending = false;
                        GeofenceSettingsFragment.this.checkAndRequestPermissions(false);
                    }
                });
                this.permissionDialog.setCancelable(false);
                this.permissionDialog.show(this.getFragmentManager(), null);
                return true;
            } else {

                if (!this.hasFineLocation) {
                    permissions.add("android.permission.ACCESS_FINE_LOCATION");
                }
                if (!this.hasCoarseLocation) {
                    permissions.add("android.permission.ACCESS_COARSE_LOCATION");
                }
                if (!this.hasForegroundService) {
                    permissions.add("android.permission.FOREGROUND_SERVICE");
                }
                if (!this.hasBootCompletedPermission) {
                    permissions.add("android.permission.RECEIVE_BOOT_COMPLETED");
                }
                // The list is never empty here, because hasAllPermissions being false means at
                // least one flag is false and added its permission; request code 0 is fixed.
                if (permissions.size() > 0) {
                    this.permissionRequestPending = true;
                    this.requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs when leaving the screen and hides any progress first. Saving happens only with all
     * permissions held and the group marked changed. If device location is off, a chooser is shown
     * and false is returned so the screen stays; the positive choice calls navigateBack.
     */
    @Override
    public boolean isBackNavigable() {

        this.hideProgress();

        if (this.hasAllPermissions) {

            // Geofencing counts as on only when the group is active and the adapter flag is set;
            // that result is applied to the location state before the changed check.
            boolean enableGeofencing = this.geofenceItem.isActive() && this.adapter.isGeofenceEnabled();
            this.geofenceItem.getGeofence().getLocation().applyState(enableGeofencing);

            if (this.geofenceItem.isChanged()) {

                if (!LocationService.isLocationEnabled(getContext())) {
                    // Abort saving
                    ChooserDialogFragment dialog = ChooserDialogFragment.Companion.newInstance(
                            getString(StringResources.devicesettings_geofence_location_disabled_save_alert_title),
                            SkinStringResolver.getInstance().resolveResId(getContext(), StringResources.devicesettings_geofence_location_disabled_save_alert_message),
                            getString(StringResources.devicesettings_geofence_location_disabled_save_action_continue),
                            getString(StringResources.devicesettings_geofence_location_disabled_save_action_cancel));
                    dialog.setListener(new ChooserDialogFragment.Listener() {
                        @Override
                        public void onPositive() {
                            getBaseActivity().navigateBack();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                    return false;
                }

                // Example: the user switched geofencing off, so enableGeofencing is false. The
                // group is reset to the default coordinates and range before it is reported and
                // saved.
                if (!enableGeofencing) {
                    /* reset Geofence to default values */
                    this.applyDefaultLocation();
                }

                // The listener sees the final values, because the defaults are applied before this
                // call and the save follows it.
                if (this.listener != null) {
                    this.listener.onGeofenceItemChanged(this.geofenceItem);
                }

                this.saveGeofence();
                this.geofenceItem.setChanged(false);
            }
        }
        return super.isBackNavigable();
    }

    /**
     * Saved state takes precedence over the arguments for the group. The device always comes from
     * the arguments, which must be present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.geofenceItem = (GeofenceGroup) savedInstanceState.getSerializable("geofence_item");
        }

        Bundle arguments = this.getArguments();
        device = (Device) arguments.getSerializable("device");

        if (this.geofenceItem == null) {
            this.geofenceItem = (GeofenceGroup) arguments.getSerializable("geofence_item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayoutIds.devicesettings_geofence_fragment, null, false);
        this.listView = (ListView) view.findViewById(ViewIds.devicesettings_list);
        // The adapter's enable request goes to enableGeofencing, and its switch-off request goes
        // to applyDefaultLocation.
        this.adapter = new GeofenceSettingsAdapter(this.getContext(), this.geofenceItem);
        this.adapter.setListener(new GeofenceSettingsAdapter.OnGeofenceActionListener() {

            @Override
            public void onEnableRequested() {

                GeofenceSettingsFragment.this.enableGeofencing();
            }

            @Override
            public void onDefaultLocationRequested() {

                GeofenceSettingsFragment.this.applyDefaultLocation();
            }
        });
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.adapter.getOnItemClickListener());
        // Refreshing here builds the sections from the adapter's initial flag before the list is
        // first shown.
        this.adapter.refresh();
        this.setHasOptionsMenu(true);
        return view;
    }

    /**
     * Cancels the timeout and stops location work, so no location callback is handled while
     * paused. An open permission dialog is dismissed and the pending flag cleared, so the next
     * onResume checks permissions again.
     */
    @Override
    public void onPause() {

        super.onPause();
        this.cancelLocationTimeout();
        this.stopLocationUpdates();

        if (this.permissionDialog != null) {
            this.permissionRequestPending = false;
            this.permissionDialog.dismissAllowingStateLoss();
            this.permissionDialog = null;
        }
    }

    /**
     * Updates only the flags for permissions present in the result; any other flag keeps its
     * earlier value. If any permission is still missing, a non-cancelable alert is shown, the
     * pending flag stays set until it is dismissed, and dismissal leaves the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int i = 0; i < grantResults.length; i++) {

            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

            if (permissions[i].equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) {
                this.hasFineLocation = granted;
            } else if (permissions[i].equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")) {
                this.hasCoarseLocation = granted;
            } else if (permissions[i].equalsIgnoreCase("android.permission.FOREGROUND_SERVICE")) {
                this.hasForegroundService = granted;
            } else if (permissions[i].equalsIgnoreCase("android.permission.RECEIVE_BOOT_COMPLETED")) {
                this.hasBootCompletedPermission = granted;
            }
        }

        this.hasAllPermissions = (this.hasFineLocation && this.hasCoarseLocation && this.hasForegroundService && this.hasBootCompletedPermission);

        if (!this.hasAllPermissions) {
            this.permissionDialog = AlertDialogFragment.newInstance(getString(StringResources.devicesettings_geofence_permission_title),
                    SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.devicesettings_geofence_permission_message));
            ((AlertDialogFragment) this.permissionDialog).setDismissListener(new AlertDialogFragment.OnDialogDismissListener() {

                @Override
                public void onDismiss() {

                    GeofenceSettingsFragment.this.permissionDialog = null;
                    GeofenceSettingsFragment.this.permissionRequestPending = false;
                    GeofenceSettingsFragment.this.getBaseActivity().navigateBack();
                }
            });
            this.permissionDialog.setCancelable(false);
            this.permissionDialog.show(this.getFragmentManager(), null);
        } else {
            this.permissionRequestPending = false;
            this.requestLocationIfNeeded();
        }
    }

    /**
     * Sets the title and tracks the screen, then refreshes the list on every resume; when
     * isRestored is true it stops there, skipping the permission check and the location start.
     */
    @Override
    public void onResume() {

        super.onResume();
        this.getBaseActivity().setTitle(this.getString(StringResources.devicesettings_geofence_title));
        ((FrogCamApplication) this.getBaseActivity().getApplication()).trackScreen(this.getScreenName(), this.getBaseActivity(), GeofenceSettingsFragment.class.getName());
        this.adapter.refresh();

        if (this.isRestored()) {
            return;
        }
        // False means all permissions are held, so location may start now. When a request is
        // pending, onRequestPermissionsResult continues the flow instead.
        if (!this.ensurePermissions()) {

            this.requestLocationIfNeeded();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

        bundle.putSerializable("geofence_item", this.geofenceItem);
    }

    public void setListener(OnGeofenceItemListener listener) {
        this.listener = listener;
    }

    /**
     * A suspended connection is handled the same way as a failed one.
     */
    @Override
    public void onSuspended(Context context) {
        onConnectionFailed(context, null);
    }

    /**
     * Tears down all location work, hides progress and shows a non-cancelable alert whose
     * dismissal leaves the screen. It is also reached from the timeout and from onSuspended.
     */
    @Override
    public void onConnectionFailed(Context context, ConnectionResult connectionResult) {
        this.cancelLocationTimeout();
        LocationService.removeConnectionListener(this);
        LocationService.removeLocationListener(this);

        this.stopLocationUpdates();

        this.hideProgress();

        AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                getString(StringResources.devicesettings_geofence_geolocation_failed_alert_title),
                SkinStringResolver.getInstance().resolveResId(getContext(), StringResources.devicesettings_geofence_geolocation_failed_alert_message));
        dialog.setDismissListener(new AlertDialogFragment.OnDialogDismissListener() {
            @Override
            public void onDismiss() {
                GeofenceSettingsFragment.this.getBaseActivity().navigateBack();
            }
        });
        dialog.setCancelable(false);
        dialog.show(this.getFragmentManager(), null);
    }

    /**
     * Acts on the first non-null fix. It cancels the timeout, stops listening, stores the
     * coordinates, applies the location state, turns both actions on and shows the full list. The
     * service is not stopped here.
     */
    @Override
    public void onLocationChanged(Location previousLocation, Location currentLocation) {
        if (currentLocation != null) {
            this.cancelLocationTimeout();
            LocationService.removeLocationListener(this);

            this.geofenceItem.getGeofence().getLocation().getLatitude().setLatitude(currentLocation.getLatitude());
            this.geofenceItem.getGeofence().getLocation().getLongitude().setLongitude(currentLocation.getLongitude());
            this.geofenceItem.getGeofence().getLocation().applyState(true);
            this.geofenceItem.getNotifications().setValue(true);
            this.geofenceItem.getRecording().setValue(true);
            this.adapter.setGeofenceEnabled(true);
            this.adapter.refresh();
            this.hideProgress();
        }
    }

    /**
     * Nothing happens on connect; the fragment waits for onLocationChanged.
     */
    @Override
    public void onConnected(Context context) {
    }

    @Override
    public String getScreenName() {
        return "Cam Settings - Geofence";
    }
}
