/*
 * Shows and edits one device's settings as a list, loads its notification configuration and
 * optionally a fresh copy of the device from the cloud API, and writes changes back. loadSettings
 * chains the two asynchronous loads by calling itself again from each success callback, then
 * builds settingsMap, the shared key-to-Setting map that the list adapter and every pushed option
 * fragment read and write. Saving is also a loop: applyChanges saves a changed notification
 * configuration first, then the device settings, and runs again after each success until nothing
 * is left. Results go to the hosting activity through DeviceSettingsCallback, and a footer button
 * offers device removal after a confirmation dialog.
 */
package app.devicesettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.model.setting.Setting;
import app.model.setting.SettingsMapper;
import app.camera.motion.EnabledEventTypesSetting;
import device.settings.flag.AudioEnabledSetting;
import device.settings.flag.NoiseDetectionEnabledSetting;
import device.settings.flag.NotificationEnabledSetting;
import device.settings.group.GeofenceGroup;
import device.settings.group.NotificationConfiguration;
import app.camera.settings.NotificationGapSetting;
import app.settings.text.DisplayNameSetting;
import settings.option.camera.FlashLedModeFragment;
import settings.option.camera.NightVisionModeFragment;
import settings.option.camera.NotificationEventTypesFragment;
import settings.option.camera.NotificationGapFragment;
import settings.option.camera.VideoQualityFragment;
import app.settings.sensitivity.MotionSensitivitySetting;
import app.settings.sensitivity.NoiseSensitivitySetting;
import app.arch.binding.optional.DataStreams;
import analytics.event.EventBuilder;
import app.notification.endpoint.DeleteCurrentMobileEndpointUseCase;

import io.reactivex.functions.Consumer;

import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.service.DeviceService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.device.model.DeviceUpdateModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Implements the adapter's listener, so each row tap or toggle in the list arrives here; the host
 * Context must implement DeviceSettingsCallback, which onAttach checks.
 */
public class DeviceSettingsFragment extends BaseSettingsFragment implements DeviceSettingsSections.DeviceSettingsListener {

    /**
     * Tag string made from the class's canonical name plus a fixed suffix.
     */
    public static final String FRAGMENT_TAG = DeviceSettingsFragment.class.getCanonicalName() + ".fragment_tag";

    /**
     * Converts the Device into settingsMap entries, detects changed entries and copies them back
     * onto a Device for saving.
     */
    private final SettingsMapper deviceMapper = new SettingsMapper();

    /**
     * Current device; set from the arguments in onCreate and replaced by the fetched copy after a
     * refresh.
     */
    private Device device = null;
    /**
     * When true, loadSettings fetches the device again before building the list; cleared after
     * that request succeeds or fails with a non-recoverable error.
     */
    private boolean needsRefresh = false;
    /**
     * If set before onCreate, the first load is skipped there and onResume runs it with a forced
     * device refresh.
     */
    private boolean refreshPending = false;

    private ListView listView;
    private FrameLayout removeButtonContainer = null;
    private Button removeButton = null;

    private DeviceSettingsSections settingsAdapter = null;

    /**
     * Null until the first load finishes and rebuilt on each finished load. Option fragments write
     * their results back under each setting's own key.
     */
    private Map<String, Setting> settingsMap = null;
    /**
     * Fetched configuration; the map holds a serialized clone, so edits made through the map do
     * not change this object, which is replaced by the server's response after a save.
     */
    private NotificationConfiguration notificationConfig = null;
    /**
     * Set when the request starts and never reset in this class, so the configuration is requested
     * at most once per instance; after a failed request, loading goes on without it.
     */
    private boolean notificationLoading = false;

    /**
     * Selects the failure dialog's message: false at the start of a user-started save, true once a
     * notification configuration save begins in that run.
     */
    private boolean updateOnlyFailed = false;
    /**
     * Device reported when a save run ends: the current device at the start, replaced by the
     * server's returned device after a successful settings save.
     */
    private Device pendingDevice = null;
    private DeviceSettingsCallback listener = null;

    private DeviceService deviceService;
    private DeviceUpdateModel deviceUpdater;

    /**
     * Cleared on pause and disposed on destroy; clearing keeps the container usable after a later
     * resume, disposing ends it.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;



    /**
     * Creates the API service with the user token and the update model at construction, so both
     * exist before onCreate starts any request.
     */
    public DeviceSettingsFragment() {
        deviceService = new ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService.class);
        deviceUpdater = new DeviceUpdateModel();

        DeleteCurrentMobileEndpointUseCase endpointDeleter = org.koin.java.standalone.KoinJavaComponent.get(DeleteCurrentMobileEndpointUseCase.class);
        DataStreams dataStreams = org.koin.java.standalone.KoinJavaComponent.get(DataStreams.class);
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    /**
     * Rebuilds the map from the current device, then adds a deep clone of the notification
     * configuration when it has loaded, and a new GeofenceGroup for the device's UUID.
     * applyChanges drops the geofence entry again, so it never goes into the device save.
     */
    private void buildSettingsMap() {
        settingsMap = deviceMapper.toSettingsMap(device);

        if (notificationConfig != null )
            settingsMap.put(notificationConfig.getKey(), SerializationUtils.clone(notificationConfig));

        GeofenceGroup geofenceGroup = new GeofenceGroup(getBaseActivity().getBaseContext(), device.getUuid());
        settingsMap.put(geofenceGroup.getKey(), geofenceGroup);
    }

    /**
     * Works as a small state machine: each step that starts a request returns true, and that
     * request's callback calls loadSettings again. Example: with needsRefresh true, the first call
     * requests notifications, the second (from its callback) requests the device, and the third
     * builds the map and refreshes the adapter. The last pass uses settingsAdapter, so it relies
     * on onCreateView having run before a callback comes back.
     */
    private void loadSettings() {
        if (fetchNotificationConfig())
            return;

        if (refreshDeviceIfNeeded())
            return;

        hideProgress();

        buildSettingsMap();
        settingsAdapter.setSettings(settingsMap);
        settingsAdapter.setCapabilities(device);
        settingsAdapter.refresh();
    }

    /**
     * Returns false once the configuration is present or a request has already started; otherwise
     * shows progress, starts the request and returns true. Results arrive on the main thread and
     * are ignored once the fragment is no longer added. A recoverable cloud error restarts the
     * session; any other error resumes loading without a configuration.
     */
    private boolean fetchNotificationConfig() {
        if (notificationConfig != null || notificationLoading)
            return false;

        showProgress();
        notificationLoading = true;

        deviceService.getNotificationConfiguration(device.getUuid()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<com.dordanix.frogcam.base.api.data.device.notification.NotificationConfiguration>) configuration -> {
                            if (isAdded()) {
                                // Wraps the API model in the settings-layer
                                // NotificationConfiguration; the next loadSettings pass finds it
                                // non-null and moves on to the device step.
                                notificationConfig = new NotificationConfiguration(configuration);
                                loadSettings();
                            }
                        },
                        exception -> {
                            if (isAdded()) {
                                if (getBaseActivity().isRecoverableCloudError(exception)) {
                                    getBaseActivity().restartSession();
                                } else {
                                    loadSettings();
                                }
                            }
                        });

        return true;
    }

    /**
     * Same pattern for the device: returns false unless needsRefresh is set. On success the
     * fetched device replaces the current one and loading continues; a non-recoverable error
     * clears needsRefresh so the next pass keeps the existing device instead of asking again.
     */
    private boolean refreshDeviceIfNeeded() {
        if (!needsRefresh)
            return false;

        showProgress();

        deviceService.getDevice(device.getUuid()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Device>) device -> {
                            if (isAdded()) {
                                needsRefresh = false;
                                setDevice(device);

                                getBaseActivity().setTitle(device.getDisplayName());
                                loadSettings();
                            }
                        },
                        e -> {
                            if (isAdded()) {
                                if (getBaseActivity().isRecoverableCloudError(e)) {
                                    getBaseActivity().restartSession();
                                } else {
                                    needsRefresh = false;
                                    loadSettings();
                                }
                            }
                        });

        return true;
    }

    /**
     * Continues a save run without resetting updateOnlyFailed or pendingDevice and without showing
     * progress again; each save's success callback calls it.
     */
    private void reapplyChanges() {
        applyChanges(false);
    }

    /**
     * From onCreate this runs before any view exists, and updateFooterVisibility then does nothing
     * because its views are still null.
     */
    private void setDevice(Device device) {
        this.device = device;

        getBaseActivity().setTitle(device.getDisplayName());

        updateFooterVisibility();
    }

    /**
     * Offers retry or discard after a failed save. Retry starts a full run with
     * applyChanges(true); discard reports the given device to the listener without navigating
     * back. updateOnlyFailed picks which message is shown.
     */
    private void showUpdateFailedDialog(final Device device)
    {
        final ChooserDialogFragment dialog = ChooserDialogFragment.Companion.newInstance(
                getString(StringResources.devicesettings_update_device_failed_alert_title),
                getString(updateOnlyFailed ? StringResources.devicesettings_update_device_only_failed_alert_message :
                        StringResources.devicesettings_update_device_failed_alert_message),
                getString(StringResources.devicesettings_update_device_failed_alert_option_retry),
                getString(StringResources.devicesettings_update_device_failed_alert_option_discard));
        dialog.setListener(new ChooserDialogFragment.Listener() {
            @Override
            public void onPositive() {
                applyChanges(true);
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                // This is the device passed in: the current device after a notification failure,
                // or the edited, unsaved copy after a settings failure.
                notifyDeviceSaved(device, false);
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Asks for confirmation, then deletes the device through the API; the callbacks act only while
     * the fragment is both added and resumed.
     */
    public void confirmRemoveDevice()
    {
        final ChooserDialogFragment dialog = ChooserDialogFragment.Companion.newInstance(
                getString(StringResources.devicesettings_remove_device_alert_title),
                String.format(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.devicesettings_remove_device_alert_message), device.getDisplayName()),
                getString(StringResources.devicesettings_remove_device_alert_option_remove),
                getString(StringResources.devicesettings_remove_device_alert_option_cancel));
        dialog.setListener(new ChooserDialogFragment.Listener() {
            @Override
            public void onPositive() {
                showProgress();

                deviceService.deleteDevice(device.getUuid()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                                    if (isAdded() && isResumed()) {
                                        UserSession userSession = UserSession.getInstance();
                                        Device lastDevice = userSession.getLastDevice();
                                        // True when the deleted device is the session's last-used
                                        // device; stream attributes are then reloaded for the
                                        // devices that remain.
                                        boolean needToLoadStreamAttributes = (lastDevice != null && device.isSameDevice(lastDevice));
                                        userSession.removeDevice(device);

                                        if (needToLoadStreamAttributes)
                                            FrogCamApplication.getStreamAttributesLoader().loadFor(userSession.getDevices());

                                        hideProgress(false);
                                        notifyDeviceChanged(device);
                                    }
                                },
                                e -> {
                                    if (isAdded() && isResumed()) {
                                        hideProgress();

                                        // A recoverable error restarts the session; any other
                                        // error shows a dialog built from the exception with the
                                        // removal-failed title and message.
                                        if (getBaseActivity().isRecoverableCloudError(e)) {
                                            getBaseActivity().restartSession();
                                        } else {
                                            new CloudExceptionDialogBuilder(e, getContext())
                                                    .setTitle(getString(StringResources.devicesettings_remove_device_failed_alert_title))
                                                    .setMessage(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.devicesettings_remove_device_failed_alert_message))
                                                    .build()
                                                    .show(getBaseActivity().getSupportFragmentManager(), null);
                                        }
                                    }
                                });

                dialog.dismiss();
            }

            @Override
            public void onNegative() {

                dialog.dismiss();
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing until both footer views and the device exist. A non-removable device shrinks
     * the footer container to a 20-pixel-high spacer and hides the button; for a removable device,
     * wrap-content height and a visible button are set only while the list reports no footer
     * views.
     */
    public void updateFooterVisibility()
    {
        if (removeButtonContainer != null && removeButton != null && device != null) {
            if (!device.isRemovable()) {
                removeButtonContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 20));
                removeButton.setVisibility(View.GONE);
            } else {
                if (listView.getFooterViewsCount() == 0) {
                    removeButtonContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    removeButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //region DeviceSettingsSections.DeviceSettingsListener

    @Override
    public void onFlashLedModeClicked() {
        // Each option screen follows this pattern: the current Setting goes in under the bundle
        // key the option fragment reads, and its listener puts the edited Setting back into the
        // map under its own key, which the adapter shows on the next onResume.
        Bundle bundle = new Bundle();
        bundle.putSerializable("option_item", settingsMap.get("flashLedMode"));

        FlashLedModeFragment fragment = new FlashLedModeFragment();
        fragment.setArguments(bundle);
        fragment.setListener(setting -> {
            settingsMap.put(setting.getKey(), setting);
        });
        getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onNightVisionModeClicked() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("option_item", settingsMap.get("nightVisionMode"));

        NightVisionModeFragment fragment = new NightVisionModeFragment();
        fragment.setArguments(bundle);
        fragment.setListener(setting -> {
            settingsMap.put(setting.getKey(), setting);
        });
        getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onUpgradeVideoQualityClicked() {
        // With no subscription object the tap does nothing; otherwise the paywall activity class
        // comes from the skin configuration.
        final FrogCamApplication application = FrogCamApplication.getInstance();
        if (application.getSubscription() == null)
            return;

        Class<?> paywallActivityClass = application.getSkinConfig().getPaywallActivityClass();
        startActivity(new Intent(this.getContext(), paywallActivityClass));
    }

    //endregion

    //region DeviceSettingsSections.DeviceSettingsListener

    @Override
    public void onEventTypesClicked() {
        // The configuration from the map is edited in place: the fragment's result is written into
        // this object, which the map already holds by reference, not put back into the map.
        NotificationConfiguration configuration = (NotificationConfiguration)settingsMap.get("notificationConfiguration");

        Bundle bundle = new Bundle();
        bundle.putSerializable("option_item", configuration.getAction());

        NotificationEventTypesFragment fragment = new NotificationEventTypesFragment();
        fragment.setArguments(bundle);
        fragment.setListener(setting -> configuration.setAction((EnabledEventTypesSetting)setting));

        getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onTimeScheduleClicked() {
        NotificationConfiguration configuration = (NotificationConfiguration)settingsMap.get("notificationConfiguration");

        Bundle bundle = new Bundle();
        // Schedule on/off and the schedule list go in as two bundle entries and come back together
        // through one listener call.
        bundle.putSerializable("schedule_enabled_item", configuration.getTimeScheduleEnabled());
        bundle.putSerializable("time_schedules_item", configuration.getTimeSchedules());

        NotificationScheduleFragment fragment = new NotificationScheduleFragment();
        fragment.setArguments(bundle);
        fragment.setListener((enabledSetting, schedulesSetting) -> {
            configuration.setTimeScheduleEnabled(enabledSetting);
            configuration.setTimeSchedules(schedulesSetting);
        });
        getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onGeofenceClicked() {
        Bundle bundle = new Bundle();
        // The geofence screen gets the whole device along with its GeofenceGroup entry.
        bundle.putSerializable("device", device);
        bundle.putSerializable("geofence_item", settingsMap.get("geofence.geofence"));

        GeofenceSettingsFragment fragment = new GeofenceSettingsFragment();
        fragment.setArguments(bundle);
        fragment.setListener(setting -> {
            settingsMap.put(setting.getKey(), setting);
        });
        getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onNotificationGapClicked() {
        NotificationConfiguration configuration = (NotificationConfiguration)settingsMap.get("notificationConfiguration");

        Bundle bundle = new Bundle();
        bundle.putSerializable("option_item", configuration.getInterval());

        NotificationGapFragment fragment = new NotificationGapFragment();
        fragment.setArguments(bundle);
        // The cast narrows the returned Setting to the type setInterval takes.
        fragment.setListener(setting -> configuration.setInterval((NotificationGapSetting) setting));

        getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    //endregion

    //region DeviceSettingsSections.DeviceSettingsListener

    @Override
    public void onMotionSensitivityClicked() {
        Bundle bundle = new Bundle();
        // Sensitivity screens take a range setting under range_item; the edited copy replaces the
        // map entry by key.
        bundle.putSerializable("range_item", settingsMap.get("motionDetectionSensitivity"));

        MotionSensitivitySetting sensitivitySetting = new MotionSensitivitySetting();
        sensitivitySetting.setArguments(bundle);
        sensitivitySetting.setListener(setting -> {
            settingsMap.put(setting.getKey(), setting);
        });
        getBaseActivity().pushFragment(ViewIds.content_container, sensitivitySetting);
    }

    @Override
    public void onNoiseSensitivityClicked() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("range_item", settingsMap.get("noiseDetectionSensitivity"));

        NoiseSensitivitySetting sensitivitySetting = new NoiseSensitivitySetting();
        sensitivitySetting.setArguments(bundle);
        sensitivitySetting.setListener(setting -> {
            settingsMap.put(setting.getKey(), setting);
        });
        getBaseActivity().pushFragment(ViewIds.content_container, sensitivitySetting);
    }

    //endregion

    //region DeviceSettingsSections.DeviceSettingsListener

    @Override
    public void onDisplayNameClicked() {
        Bundle bundle = new Bundle();
        // An edited display name also becomes the title in onResume before it has been saved.
        bundle.putSerializable("display_name_item", settingsMap.get("displayName"));

        DeviceDetailsFragment fragment = new DeviceDetailsFragment();
        fragment.setArguments(bundle);
        fragment.setListener(setting -> {
            settingsMap.put(setting.getKey(), setting);
        });
        getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    //endregion

    @Override
    public void onScheduleClicked() {
        Bundle bundle = new Bundle();
        // The recording schedule lives in two separate map entries, and both are replaced when the
        // screen reports a change.
        bundle.putSerializable("schedule_enabled_item", settingsMap.get("scheduleEnabled"));
        bundle.putSerializable("time_schedules_item", settingsMap.get("timeSchedules"));

        RecordingScheduleFragment fragment = new RecordingScheduleFragment();
        fragment.setArguments(bundle);
        fragment.setChangeListener((scheduleEnabledItem, timeSchedulesSetting) -> {
            settingsMap.put(scheduleEnabledItem.getKey(), scheduleEnabledItem);
            settingsMap.put(timeSchedulesSetting.getKey(), timeSchedulesSetting);
        });
        getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onVideoQualityClicked() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("option_item", settingsMap.get("streamQuality"));

        VideoQualityFragment fragment = new VideoQualityFragment();
        fragment.setArguments(bundle);
        fragment.setListener(setting -> {
            settingsMap.put(setting.getKey(), setting);
        });

        getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }


    @Override
    public boolean isBackNavigable() {
        // While any setting has changes, back navigation is blocked and a save with progress
        // starts instead; with no changes the current device is reported as saved and navigation
        // goes ahead.
        if (deviceMapper.hasChanges(settingsMap)) {
            applyChanges(true);
            return false;
        }
        notifyDeviceSaved(device, true);
        return true;
    }

    @Override
    public String getScreenName() {
        return "Cam Settings";
    }

    /**
     * Set before onCreate, it skips the first load there; onResume then clears it and loads with a
     * forced device refresh.
     */
    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    /**
     * One pass of the save loop; applyToDevice true marks the start of a user-started run. It
     * works on a shallow copy of the map, so removing the geofence and notification entries leaves
     * settingsMap whole. Example: with a changed notification gap and display name, pass one saves
     * the configuration, pass two (after it is marked unchanged) saves the device, and pass three
     * finds nothing changed and ends the run.
     */
    public void applyChanges(boolean applyToDevice) {
        if (applyToDevice) {
            updateOnlyFailed = false;
            pendingDevice = device;
            showProgress();
        }

        Map<String, Setting> copyMap = new HashMap<>(settingsMap);
        copyMap.remove("geofence.geofence");

        NotificationConfiguration notificationConfiguration = (NotificationConfiguration)copyMap.remove("notificationConfiguration");
        if (notificationConfiguration != null && notificationConfiguration.isChanged()) {
            updateOnlyFailed = true;

            // The cast selects the setEnabledFlag overload for NotificationEnabledSetting; the
            // flag is null when toSettings converts the configuration.
            notificationConfiguration.setEnabledFlag((NotificationEnabledSetting) null);
            saveNotificationConfig(notificationConfiguration);
        } else if (deviceMapper.hasChanges(copyMap)) {
            saveSettings(copyMap);
        } else {
            // Nothing is left to save: progress ends and pendingDevice goes to the listener, which
            // is the device returned by the last settings save, or the device at the start of the
            // run if no settings save took place.
            hideProgress(false);

            notifyDeviceSaveFailed(pendingDevice);
        }
    }

    /**
     * Packs the device and the refresh flag into the arguments that onCreate reads;
     * putSerializable requires the Device to be Serializable.
     */
    public static DeviceSettingsFragment newInstance(Device device, boolean needsRefresh) {
        DeviceSettingsFragment fragment = new DeviceSettingsFragment();

        Bundle args = new Bundle();
        args.putBoolean("device_needs_refresh", needsRefresh);
        args.putSerializable("device", device);
        fragment.setArguments(args);

        return fragment;
    }

    private void notifyDeviceChanged(Device device) {
        if (listener != null)
            listener.onDeviceChanged(device);
    }

    private void notifyDeviceSaveFailed(Device device) {
        if (listener != null)
            listener.onDeviceSaveFailed(device);
    }

    private void notifyDeviceSaved(Device device, boolean navigateBack) {
        if (listener != null)
            listener.onDeviceSaved(device, navigateBack);
    }

    /**
     * settingsMap may still be null here because loading finishes asynchronously; loadSettings and
     * onResume bind it to the adapter again later.
     */
    private void setupListView(ListView listView) {
        settingsAdapter = new DeviceSettingsSections(getBaseActivity().getBaseContext());
        settingsAdapter.setSettings(settingsMap);
        settingsAdapter.setCapabilities(device);
        settingsAdapter.setListener(this);

        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(settingsAdapter.getOnItemClickListener());
    }

    /**
     * Implemented by the host Context; onDeviceSaved says whether to navigate back, and in this
     * class onDeviceChanged is called only after a removal.
     */
    public interface DeviceSettingsCallback {
        void onDeviceSaved(Device device, boolean navigateBack);
        void onDeviceSaveFailed(Device device);
        void onDeviceChanged(Device device);
    }

    //region DeviceSettingsSections.DeviceSettingsListener

    @Override
    public void onAudioEnabledChanged(AudioEnabledSetting setting) {
        // Only the case where audio is turned off while noise detection is on needs action; every
        // other combination passes through unchanged.
        final NoiseDetectionEnabledSetting settingNoiseDetection = (NoiseDetectionEnabledSetting)settingsMap.get("noiseDetectionEnabled");
        if (settingNoiseDetection != null) {
            if (!setting.getValue() && settingNoiseDetection.getValue()) {
                // Prompt user what to do about this. Noise detection can't normally be enabled without audio enabled.

                final ChooserDialogFragment dialog = ChooserDialogFragment.Companion.newInstance(
                        getString(StringResources.devicesettings_disabling_noise_detection_by_disabling_audio_alert_title),
                        getString(StringResources.devicesettings_disabling_noise_detection_by_disabling_audio_alert_message),
                        getString(StringResources.continuestring),
                        getString(StringResources.cancel));
                dialog.setListener(new ChooserDialogFragment.Listener() {
                    @Override
                    public void onPositive() {
                        // Continue keeps audio off and turns noise detection off as well.
                        settingNoiseDetection.setValue(false);
                        settingsAdapter.refresh();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative() {
                        // Cancel turns audio back on and clears its changed flag, so this toggle
                        // does not count as a pending change.
                        setting.setValue(true);
                        setting.setChanged(false);
                        settingsAdapter.refresh();
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        }
    }

    @Override
    public void onNoiseDetectionChanged(NoiseDetectionEnabledSetting setting) {
        // Turning noise detection on while audio is off turns audio on without asking;
        // onAudioEnabledChanged handles the reverse direction.
        final AudioEnabledSetting settingAudioEnabled = (AudioEnabledSetting)settingsMap.get("audioEnabled");
        if (settingAudioEnabled != null) {
            if (setting.getValue() && !settingAudioEnabled.getValue()) {
                // Need to enable audio. Noise detection can not be enabled without audio enabled.
                settingAudioEnabled.setValue(true);
                settingsAdapter.refresh();
            }
        }
    }

    //endregion

    private void saveNotificationConfig(NotificationConfiguration configuration) {
        // Sends the configuration after converting it to the API model. On success the local
        // object is marked unchanged, notificationConfig is replaced by the server's response and
        // the save loop goes on; on a non-recoverable failure progress ends and the retry/discard
        // dialog appears.
        final com.dordanix.frogcam.base.api.data.device.notification.NotificationConfiguration settingsConfig = configuration.toSettings();
        deviceService.updateNotificationConfiguration(device.getUuid(), settingsConfig).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<com.dordanix.frogcam.base.api.data.device.notification.NotificationConfiguration>) response -> {
                            if (isAdded() && isResumed()) {
                                configuration.setChanged(false);
                                notificationConfig = new NotificationConfiguration(response);

                                reapplyChanges();
                            }
                        },
                        e -> {
                            if (isAdded() && isResumed()) {
                                hideProgress();
                                if (getBaseActivity().isRecoverableCloudError(e)) {
                                    getBaseActivity().restartSession();
                                } else {
                                    showUpdateFailedDialog(device);
                                }
                            }
                        });
    }

    /**
     * The parameter shadows the field: it is the copy built in applyChanges, but its Setting
     * objects are shared with the field. Changes are applied to a deep clone of the device, so the
     * current device stays as it was until the returned one arrives; marking every entry unchanged
     * on success makes the next pass end the run.
     */
    private void saveSettings(Map<String, Setting> settingsMap) {
        final Device updatedDevice = SerializationUtils.clone(device);
        deviceMapper.applyToSettings(settingsMap, updatedDevice);

        deviceUpdater.updateDevice(updatedDevice, false).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Device>) device -> {
                            if (isAdded() && isResumed()) {
                                deviceMapper.setAllChanged(settingsMap, false);

                                pendingDevice = device;
                                reapplyChanges();
                            }
                        },
                        e -> {
                            if (isAdded() && isResumed()) {
                                hideProgress();
                                if (getBaseActivity().isRecoverableCloudError(e)) {
                                    getBaseActivity().restartSession();
                                } else {
                                    showUpdateFailedDialog(updatedDevice);
                                }
                            }
                        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        View view = inflater.inflate(AppLayoutIds.devicesettings_fragment,
                null, false);

        listView = view.findViewById(ViewIds.devicesettings_list);

        View footer = inflater.inflate(AppLayoutIds.devicesettings_fragment_list_footer, null, false);
        removeButtonContainer = footer.findViewById(ViewIds.devicesettings_remove_device_button_container);
        removeButton = footer.findViewById(ViewIds.devicesettings_remove_device_button);
        removeButton.setOnClickListener(v -> {
            Button btnRemoveView = (Button)v;
            // Sends a button-tap analytics event with the button's visible text before the
            // confirmation dialog opens.
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Remove Device", btnRemoveView.getText().toString()));

            confirmRemoveDevice();
        });
        listView.addFooterView(footer);

        setupListView(listView);

        // The footer views exist now, so unlike the call from onCreate this one applies the
        // device's removability.
        updateFooterVisibility();

        // The options menu is turned on only so that onCreateOptionsMenu can clear whatever the
        // activity put in it.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Fails at once, with a message naming the needed interface, if the host does not
            // implement it.
            listener = (DeviceSettingsCallback) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement " +
                    DeviceSettingsCallback.class.getCanonicalName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // setDevice runs before any view exists, so its footer update has no effect yet.
        setDevice((Device)args.getSerializable("device"));
        needsRefresh = args.getBoolean("device_needs_refresh", false);

        // Without a pending refresh, loading starts here; the first pass starts the notification
        // request, so onCreateView has built the adapter before any result arrives on the main
        // thread.
        if (!refreshPending)
            loadSettings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (refreshPending) {
            refreshPending = false;
            // Forces the device to be fetched again before the list is rebuilt.
            needsRefresh = true;

            loadSettings();
        }

        // Prefers the display name in the map, which may hold an unsaved edit, over the device's
        // own name; settingsMap is null while the first load is still running.
        DisplayNameSetting displayName = settingsMap != null ? (DisplayNameSetting) settingsMap.get("displayName") : null;
        getBaseActivity().setTitle(displayName != null ? displayName.getValue() : device.getDisplayName());

        // Binds the map to the adapter again on every resume, so edits that option screens wrote
        // into the map show when the user comes back to this list.
        settingsAdapter.setSettings(settingsMap);
        settingsAdapter.setCapabilities(device);
        settingsAdapter.refresh();

        ((FrogCamApplication)getBaseActivity().getApplication()).trackScreen(getScreenName(), getBaseActivity(), DeviceSettingsFragment.class.getName());
    }
}
