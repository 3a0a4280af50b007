package com.dordanix.frogcam.streaming;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.arch.binding.optional.DataStreams;
import app.drawable.AppLayoutIds;
import app.drawable.ColorIds;
import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.MenuIds;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import analytics.event.EventBuilder;

import com.crashlytics.android.Crashlytics;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.api.data.device.DeviceStatus;
import com.dordanix.frogcam.base.api.data.device.configuration.CameraState;
import com.dordanix.frogcam.base.api.data.device.configuration.DeviceConfiguration;
import com.dordanix.frogcam.base.api.data.device.configuration.FlashLedMode;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.service.DeviceService;
import com.dordanix.frogcam.base.service.EventService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.utilities.CameraUtils;
import com.dordanix.frogcam.device.model.DeviceUpdateModel;
import com.dordanix.frogcam.streaming.motion.AudioController;
import com.dordanix.frogcam.streaming.motion.DeviceStatusPoller;
import com.dordanix.frogcam.streaming.motion.RecorderController;
import com.dordanix.frogcam.streaming.views.RecorderPreviewSurfaceView;
import com.evvoto.businesslogic.api.CloudException;

import org.koin.java.standalone.KoinJavaComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Recorder screen. It runs the start flow, keeps the recorder in line with the device's requested
 * camera state, and polls the service for status. The host activity must implement RecordHost.
 */
public class RecordFragment extends BaseFragment implements AudioController.AudioListener {
    public static final String FRAGMENT_TAG = RecordFragment.class.getCanonicalName() + ".fragment_tag";

    public static final int STATUS_TEXT_ID = ColorIds.recorder_status_bar_text_status;
    public static final int ERROR_TEXT_ID = ColorIds.recorder_status_bar_text_error;

    boolean useBackCamera = true;
    boolean canSwitchCamera = true;
    Date startTime = null;
    FrameLayout interfaceContainer;
    RecorderPreviewSurfaceView previewSurface;
    ImageButton flashButton;
    ImageButton recordButton;
    ImageButton switchCameraButton;
    TextView headerText;
    TextView timeText;
    boolean isPortrait;

    private Button lowPowerStartButton;

    private Device device;

    private DeviceUpdateModel deviceConfigurator = new DeviceUpdateModel();

    private RecorderController recorder;
    private DeviceStatusPoller streamSession;

    private AudioController audioController;

    private Handler handler;
    private boolean resumed;
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private RecorderState recorderState = RecorderState.Undefined;

    // local copy of status text resource if header status changed before creating view
    private int statusTextRes = -1;
    private int statusColorRes = -1;

    private boolean starting;
    private boolean configChangePending;
    private boolean busy;
    private boolean deviceRemoved;
    private boolean errorTimeoutPending;
    private boolean fetchingStatus;

    private Runnable elapsedTimeUpdater = new Runnable() {
        @Override
        public void run() {
            if (isUnavailable())
                return;

            // For example, a startTime 90,400 ms ago gives 90 s, shown as "01:30".
            updateElapsedTime(new Date().getTime() - startTime.getTime());

            // schedule the next update
            handler.postDelayed(this, 500);
        }
    };

    private DialogFragment permissionDialog;
    private boolean permissionRequestPending;
    private boolean hasPermissions;
    private boolean cameraGranted, audioGranted;

    private DeviceService deviceService = new ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService.class);
    private EventService streamService = new ApiFactory(TokenType.USER_TOKEN).createApi(EventService.class);

    private DataStreams schedulers = KoinJavaComponent.get(DataStreams.class);

    /**
     * The host activity must implement RecordHost. A failed cast is rethrown with a message naming
     * the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (RecordHost) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + RecordHost.class.getCanonicalName());
        }
    }

    /**
     * Called only when the activity handles the configuration change itself. It rebuilds the
     * control layout and passes the new orientation to the recorder created in onCreate.
     */
    @Override
    @SneakyThrows
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        FrogCamApplication.getInstance().getEventDispatcher()
                .report(new EventBuilder().eventForOrientationChangeEvent(isPortrait ? "Portrait" : "Landscape"));

        updateLayout(isPortrait);

        // update orientation on the recorder source
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        recorder.changeOrientation2(isPortrait, display.getRotation() == Surface.ROTATION_90);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        audioController = new AudioController(this);
        // The front camera is used when hasCamera reports no back camera, and switching needs both
        // cameras.
        useBackCamera = CameraUtils.hasCamera(getActivity().getBaseContext());
        canSwitchCamera = CameraUtils.hasCamera(getActivity().getBaseContext()) && CameraUtils.hasFrontCamera(getActivity().getBaseContext());

        deviceManager = UserSession.getInstance();

        recorder = new RecorderController(getActivity().getBaseContext(), new RecorderCallback());

        handler = new Handler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(MenuIds.record_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(AppLayoutIds.record_fragment, container, false);
        interfaceContainer = (FrameLayout) view.findViewById(ViewIds.recorder_fl_interface);
        previewSurface = (RecorderPreviewSurfaceView) view.findViewById(ViewIds.recorder_preview);

        // start by inflating the layout
        inflateLayout(true, inflater);

        return view;
    }

    /**
     * Subscriptions are disposed before the recorder is released.
     */
    @Override
    public void onDestroy() {
        recorder.disposeSubscriptions();
        releaseRecorder();
        super.onDestroy();
    }

    @Override
    @SneakyThrows
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == ViewIds.action_settings) {
            FrogCamApplication.getInstance().getEventDispatcher()
                    .report(new EventBuilder().eventForButtonTapEvent("Settings - Nav", item.getTitle().toString()));
            return notifyDeviceSelected(device);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared first, so every callback arriving after this point bails out through
        // isUnavailable.
        resumed = false;
        // Restores the orientation saved in onResume before it was unlocked.
        getBaseActivity().setRequestedOrientation(savedOrientation);

        // stop any sessions
        if (streamSession != null)
            streamSession.stop();

        // remove all pending events
        if (handler != null)
            handler.removeCallbacksAndMessages(null);


        // always stop any active recorder activity
        stopRecorder();

        // allow re-attempt at start
        starting = errorTimeoutPending = configChangePending = busy = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only permissions present in the result are updated; the others keep the values set by
        // ensurePermissions. An empty result therefore leaves any missing permission denied.
        for (int i = 0; i < grantResults.length; ++i) {
            boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);

            if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA))
                cameraGranted = granted;

            else if (permissions[i].equalsIgnoreCase(Manifest.permission.RECORD_AUDIO))
                audioGranted = granted;
        }

        hasPermissions = cameraGranted && audioGranted;
        // On denial, permissionRequestPending stays true and the dialog is only stored. The next
        // onResume shows it through ensurePermissions, and its continue action leaves the
        // recorder.
        if (!hasPermissions) {
            // keep the dialog to present it on the next permission check
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                    getString(StringResources.recorder_permission_title),
                    SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.recorder_permission_message));
            dialog.setContinueAction(new Runnable() {
                @Override
                public void run() {
                    permissionRequestPending = false;
                    notifyRecorderLeave();
                }
            });
            dialog.setCancelable(false);
            permissionDialog = dialog;
            return;
        }

        // retry starting the recorder flow
        permissionRequestPending = false;
        // The pending flag is cleared first, so the next permission check queries the system
        // again.
        requestStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the start so that isUnavailable lets the flow proceed.
        resumed = true;

        // track this screen
        ((FrogCamApplication)getBaseActivity().getApplication())
                .trackScreen(getScreenName(), getBaseActivity(), RecordFragment.class.getName());


        // request an unspecified screen orientation to fully support both landscape
        // and portrait recording
        savedOrientation = getBaseActivity().getRequestedOrientation();
        getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // the flow is: permission → refresh device → register device → apply configuration → fetch stream → init recorder → sync state.
        // only start the flow when all permissions have been granted.

        // attempt to start recorder activity
        if (!permissionsMissing())
            requestStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // stop two way only when needing to suspend activity or fragment
        stopTwoWayAudio();
    }

    private void updateLayout(boolean isPortrait) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateLayout(isPortrait, inflater);
    }

    /**
     * Pushes local configuration only when the recorder has settled (Initialized, Stopped or
     * Started). `busy` stays true while a request is in flight, and while it is true, poll results
     * and autoStartRunnable cannot restart the flow.
     */
    private void pushDeviceUpdate() {
        if (isUnavailable() || device == null
                || recorderState == RecorderState.Transition || recorderState == RecorderState.Undefined
                || recorderState == RecorderState.Error || recorderState == RecorderState.SSLError) {
            busy = false;
            return;
        }

        // push unsaved device local changes to the control service
        final Device dev = SerializationUtils.clone(device);
        DeviceConfiguration config = device.getConfiguration();
        CameraState cameraState = config.getCameraState();

        boolean isConfigurationSet = config.isCameraStateSet(), isFlashSet = config.isFlashLedModeSet();
        // For an unmodified device, the push happens only when the requested camera state already
        // matches the recorder: OFF while not Started, or ON while Started. A mismatch means the
        // recorder is still catching up, and the push waits for its next state change.
        if (!dev.isModified()) {
            // ignore unmodified devices with this state
            if (cameraState == CameraState.OFF && recorderState == RecorderState.Started)
                return;
            if (cameraState == CameraState.ON && recorderState != RecorderState.Started)
                return;

            busy = true;
            deviceConfigurator
                    .updateDeviceConfiguration(dev.getUuid(), config, true)
                    .subscribeOn(schedulers.getIo())
                    .observeOn(schedulers.getMainThread())
                    .subscribe(updated -> {
                        busy = false;
                        dev.setSynced(true);
                        device = dev;
                        deviceManager.replaceDevice(device);
                    }, throwable -> {
                        busy = false;
                    });



        } else {
            // ensure one of local config values were changed
            if (!isConfigurationSet && !isFlashSet) {
                busy = false;
                return;
            }

            busy = true;
            // Reached only when the camera state or the flash mode was set locally. The reply
            // replaces device, but unlike the branch above, it is neither marked synced nor stored
            // in deviceManager.
            deviceConfigurator.updateDeviceConfiguration(dev.getUuid(), config, true)
                    .subscribeOn(schedulers.getIo())
                    .observeOn(schedulers.getMainThread())
                    .subscribe((updated) -> {
                        // retain the stream info from the current device
                        updated.getCamera().setVideoStream(device.getCamera().getVideoStream());
                        updated.getCamera().setAudioStream(device.getCamera().getAudioStream());
                        // The stream details are copied onto the reply first; without them,
                        // fetchVideoStream would see no video stream and fetch it again on the
                        // next start.
                        device = updated;

                        busy = false;
                    }, throwable -> {
                        busy = false;
                    });
        }
    }

    /**
     * Instructs the {@link RecordFragment} to poll canonical device status and apply to
     * a local copy of the device.
     */
    private void pollDeviceStatus() {
        // fetchingStatus keeps at most one status request in flight. Polling only happens while
        // recording.
        if (isUnavailable() || fetchingStatus || recorderState != RecorderState.Started)
            return;

        fetchingStatus = true;
        deviceService.getOperatingStatus(device.getUuid())
                .subscribeOn(schedulers.getIo())
                .observeOn(schedulers.getMainThread())
                .subscribe((status) -> {
                    fetchingStatus = false;

                    if (isUnavailable())
                        return;

                    // recorder may be changed in other thread or starting
                    if (recorderState == RecorderState.Transition || starting || busy || configChangePending)
                        return;

                    CameraState cameraState = device.getConfiguration().getCameraState();

                    device.setStatus(status);

                    // enter error mode and retry later if the device is not publishing while recording
                    if (recorderState == RecorderState.Started && cameraState == CameraState.ON
                            && device.getStatus() != DeviceStatus.PUBLISHING) {

                        // errorTimeoutPending is set before stopRecorder, so syncRecorderState
                        // ignores every request until autoStartRunnable clears it 15 s later. The
                        // Error state also clears the stream details, so the retry fetches them
                        // again.
                        errorTimeoutPending = true;
                        stopRecorder();
                        setRecorderState(RecorderState.Error);

                        handler.postDelayed(autoStartRunnable, TimeUnit.SECONDS.toMillis(15));
                    }

                }, throwable -> {
                    fetchingStatus = false;

                    if (isUnavailable())
                        return;

                    // Only the not-assigned failure is acted on, in the same way as
                    // StreamCallback.onDeviceNotAssigned. Other errors are dropped, and a later
                    // status callback polls again.
                    if (throwable instanceof CloudException) {
                        CloudException error = (CloudException) throwable;
                        if (error.getFailure() != null
                                && error.getFailure().getCode().equalsIgnoreCase("consumer.DeviceNotAssignedToUser")) {

                            removeDevice();
                            return;
                        }
                    }
                });
    }

    /**
     * Runs 15 s after a Started recorder with camera ON was found not PUBLISHING. It clears
     * errorTimeoutPending before any check, so syncRecorderState is unblocked even when the retry
     * is skipped. Setting configChangePending makes the flow run applyConfiguration, which
     * refetches the device before the recorder is re-initialized. onPause removes it from
     * `handler` and resets the flag.
     */
    private Runnable autoStartRunnable = new Runnable() {
        @Override
        public void run() {
            errorTimeoutPending = false;

            if (isUnavailable())
                return;

            if (recorderState == RecorderState.Transition || configChangePending || busy || starting)
                return;

            configChangePending = true;
            requestStart();
        }
    };

    /**
     * Requests to start the recorder by employing the recorder flow.
     */
    private void requestStart() {
        // Non-forced, so it is ignored while a flow is already running.
        startRecorderFlow(false);
    }

    /**
     * Fetches the stream associated with this device.
     * @return true when obtaining a stream
     */
    private boolean fetchVideoStream() {
        // short-circuit logic if the stream is already known
        if (device.getCamera().getVideoStream() != null)
            return false;

        // indicate we are fetching the stream
        showStatus(StringResources.recorder_fetching_video_stream, RecordFragment.STATUS_TEXT_ID);

        streamService
                .getStream(device.getCamera().getVideoStreamUuid())
                .subscribeOn(schedulers.getIo())
                .observeOn(schedulers.getMainThread())
                .subscribe((stream) -> {
                    if (isUnavailable())
                        return;

                    device.getCamera().setVideoStream(stream);
                    startRecorderFlow(true);
                }, throwable -> {
                    if (isUnavailable())
                        return;

                    // enter error mode and do not recurse fruitlessly
                    setRecorderState(RecorderState.Error);
                    showStatus(StringResources.recorder_fetching_video_stream_failed, RecordFragment.ERROR_TEXT_ID);
                    // starting is cleared only on this failure, so a later requestStart can retry.
                    // Refresh and register failures keep it set and retry only through their
                    // dialog's forced continue.
                    starting = false;
                });

        return true;
    }

    public enum RecorderState {
        /**
         * Indicates the recorder is unset.
         */
        Undefined,

        /**
         * Indicates the recorder is ready to start.
         */
        Initialized,

        /**
         * Indicates the recorder was stopped.
         */
        Stopped,

        /**
         * Indicates the recorder was started successfully.
         */
        Started,

        /**
         * Indicates the recorder is in a transitory state, typically in
         * either a starting phase or a stopping phase.
         */
        Transition,

        /**
         * Indicates the recorder encountered an error of any type.
         */
        Error,

        /**
         * Indicates the recorder encountered an SSL connection issue.
         */
        SSLError,
    }

    public interface RecordHost {
        /**
         * Handles user intent to navigate to the settings screen.
         * @param device The active {@link Device} to configure on the next screen.
         */
        void onDeviceSelected(Device device);

        /**
         * Entry point to leave this fragment.
         */
        void onRecorderLeave();
    }
    private RecordHost listener;

    private void notifyRecorderLeave() {
        Crashlytics.log(Log.INFO, "RecordFragment", "notifyOnRecorderLeave()");
        if (listener != null)
            listener.onRecorderLeave();
    }

    /**
     * Attempts to fetch fresh device model from the server.
     * If the refresh is successful, next cycle of initialize will take place.
     *
     * @return true when a refresh is attempted
     */
    private boolean refreshDevice() {

        // Refresh only when no device is set yet and deviceManager has a last device. Otherwise
        // registerDevice decides in the same pass.
        if (device != null)
            return false;

        device = deviceManager.getLastDevice();
        if (device == null)
            return false;

        // indicate we are starting to refresh device
        showProgress();
        showStatus(StringResources.recorder_refreshing_device, RecordFragment.STATUS_TEXT_ID);

        // fetch the latest device model
        deviceService
                .getDevice(device.getUuid())
                .subscribeOn(schedulers.getIo())
                .observeOn(schedulers.getMainThread())
                .subscribe((updated) -> {
                    if (isUnavailable())
                        return;

                    // update the device record
                    device = updated;
                    startRecorderFlow(true);

                }, throwable -> {
                    if (isUnavailable())
                        return;

                    // handle possible session expiration cases
                    if (throwable instanceof CloudException && ((CloudException) throwable).isSessionExpired()) {
                        getBaseActivity().restartSession();
                        return;
                    }

                    // enter error mode and do not recurse fruitlessly
                    setRecorderState(RecorderState.Error);
                    showStatus(StringResources.recorder_refreshing_device_failed, RecordFragment.ERROR_TEXT_ID);

                    // retain state for possible startRecorderFlow() invoke
                    device = null;

                    // since we were unable to refresh the device, latch the operator
                    // handling the result: retry or abort.
                    Runnable cont = () -> startRecorderFlow(true);
                    Runnable cancel = () -> notifyRecorderLeave();

                    // generate a new dialog for this error
                    CloudExceptionDialogBuilder builder = new CloudExceptionDialogBuilder(throwable, getContext());
                    builder.setTitle(getString(StringResources.recorder_device_init_failed_alert_title))
                            .setMessage(getString(StringResources.recorder_device_init_failed_alert_message))
                            .setContinueAction(cont)
                            .setAbortAction(cancel)
                            .build()
                            .show(getBaseActivity().getSupportFragmentManager(), null);
                });

        return true;
    }

    /**
     * Attempts to register a new device on the server.
     * If the registration is successful, next cycle of initialize will take place.
     *
     * @return true when a device registration attempt is made
     */
    private boolean registerDevice() {

        if (device != null)
            return false;

        // indicate we are starting to register device
        showProgress();
        showStatus(StringResources.recorder_registering_device, RecordFragment.STATUS_TEXT_ID);

        Device.registry.register(new Device.Callback() {
            @Override
            public void onDeviceLoaded(Device dev) {
                if (isUnavailable())
                    return;

                device = dev;
                startRecorderFlow(true);
            }

            @Override
            public void onDeviceFailed(Throwable throwable) {
                if (isUnavailable())
                    return;

                // handle possible session expiration cases
                if (throwable instanceof CloudException && ((CloudException) throwable).isSessionExpired()) {
                    getBaseActivity().restartSession();
                    return;
                }

                // enter error mode and do not recurse fruitlessly
                setRecorderState(RecorderState.Error);
                showStatus(StringResources.recorder_registering_device_failed, RecordFragment.ERROR_TEXT_ID);

                // since we were unable to register a device, latch the operator
                // handling the result: retry or abort.
                Runnable cont = () -> startRecorderFlow(true);
                Runnable cancel = () -> notifyRecorderLeave();

                // generate a new dialog for this error
                CloudExceptionDialogBuilder builder = new CloudExceptionDialogBuilder(throwable, getContext());
                builder.setTitle(getString(StringResources.recorder_device_creation_failed_alert_title))
                        .setMessage(getString(StringResources.recorder_device_creation_failed_alert_message))
                        .setContinueAction(cont)
                        .setAbortAction(cancel)
                        .build()
                        .show(getBaseActivity().getSupportFragmentManager(), null);
            }
        });

        return true;
    }

    /**
     * Runs the start steps in a fixed order: refresh, register, apply configuration, fetch stream,
     * init recorder, sync state, start polling. A step that starts async work returns true, and
     * its callback re-enters with forceResume=true, so each pass carries on where the last one
     * stopped. `starting` stays set between passes, so a non-forced request is ignored while a
     * flow runs. Nothing runs once deviceRemoved is set.
     */
    private void startRecorderFlow(boolean forceResume) {

        // never start after a remove event
        if (deviceRemoved)
            return;

        // always recurse if forced
        if (starting && !forceResume)
            return;

        starting = true;

        // indicate we are starting the recorder
        setRecorderState(RecorderState.Transition);

        // The 50 ms post goes to a new main-looper Handler, not `handler`, so onPause's
        // removeCallbacksAndMessages does not cancel it; only the isUnavailable checks later in
        // the pass and in the callbacks stop it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                // attempt to refresh the device model
                if (refreshDevice())
                    return;

                // attempt to register a new device
                if (registerDevice())
                    return;

                // attempt to apply configuration to server
                if (applyConfiguration())
                    return;

                // hide the progress indicator
                hideProgress(false);

                // attempt to obtain stream
                if (fetchVideoStream())
                    return;

                // check if the recorder is locked
                if (isRecorderLocked())
                    return;

                // activity may be invalid if reorientation occurred
                if (isUnavailable())
                    return;

                // initialize the recorder
                initRecorder();

                // sync device status and recorder state
                syncRecorderState();

                // start device sync and other session control operations
                ensureSessionStarted();

                // after syncing recorder with service, allow further recurse
                starting = false;
            }
        }, 50);
    }

    private boolean isRecorderLocked() {
        // never locked, the flow always continues
        return false;
    }

    /**
     * Attempts to re-sync the device after a pending configuration change.
     * If the update is successful, next cycle of initialize will take place.
     *
     * @return true when a device configuration update is attempted
     */
    private boolean applyConfiguration() {

        // nothing to apply without a pending configuration change
        if (!configChangePending)
            return false;

        // indicate we are applying the configuration
        showProgress();
        showStatus(StringResources.recorder_applying_configuration, RecordFragment.STATUS_TEXT_ID);

        // fetch the canonical state of the device and re-sync the state
        deviceService
                .getDevice(device.getUuid())
                .subscribeOn(schedulers.getIo())
                .observeOn(schedulers.getMainThread())
                .subscribe((dev) -> {

                    // mark busy and clear the pending change
                    busy = true;
                    // busy is raised before the availability check. Only pushDeviceUpdate, onPause
                    // or the branch below lower it again, so status polls cannot start another
                    // restart while the refetched device is being applied.
                    configChangePending = false;

                    // this activity may have been removed
                    if (isUnavailable()) {
                        busy = false;
                        return;
                    }

                    // update the device state
                    device = dev;

                    // replace and re-init
                    deviceManager.replaceDevice(dev);
                    startRecorderFlow(true);

                }, throwable -> {
                    // clear flag
                    configChangePending = false;

                    // activity may have been removed
                    if (isUnavailable())
                        return;

                    // non-fatal error, re-init to move on
                    startRecorderFlow(true);
                });
        return true;
    }

    private class StreamCallback implements DeviceStatusPoller.StatusListener {
        // busy state remembered when the poll started
        private boolean wasBusy = false;

        @Override
        public void onPollStarted() {
            // Snapshot of busy when the poll began. A push that ends during the poll still
            // suppresses the restart decision for that poll.
            wasBusy = busy;
        }

        @Override
        public void onConfigStatus(boolean needsUpdate) {
            if (isUnavailable())
                return;

            // ignore status while in an SSL error
            if (recorderState == RecorderState.SSLError)
                return;

            // ignore status while transitioning
            if (recorderState == RecorderState.Transition)
                return;

            // A restart needs no pending change, no push in flight now, and none in flight when
            // this poll began. A status read during a push may still show the configuration from
            // before the push.
            if (needsUpdate && !configChangePending && !busy && !wasBusy) {
                // restart the flow to apply the service state
                if (!starting) {
                    configChangePending = true;
                    requestStart();
                }

            } else {
                // otherwise sync the recorder with the local state
                if (!configChangePending) {
                    // Otherwise, reconcile the recorder with the local camera state and check that
                    // the device publishes.
                    syncRecorderState();
                    pollDeviceStatus();
                }
            }
        }

        @Override
        public void onDeviceNotAssigned() {
            // removed remotely, remove locally
            removeDevice();
        }

        @Override
        public void onNetworkError() {
            if (isUnavailable())
                return;

            getBaseActivity().restartSession();
        }
    }

    private void releaseRecorder() {
        Crashlytics.log(Log.INFO, "RecordFragment", "releaseRecorder() state=" + recorderState);

        if (recorder != null)
            recorder.releaseRecorder();
    }

    /**
     * Removes the current device after it was unassigned remotely.
     */
    private void removeDevice() {
        Crashlytics.log(Log.INFO, "RecordFragment", "removeDevice()");

        // deviceRemoved makes isUnavailable true for the rest of the fragment's life. This stops
        // every pending callback and any further startRecorderFlow, and repeated notices show only
        // one dialog.
        if (deviceRemoved)
            return;

        // latch
        deviceRemoved = true;

        // reset device cache
        Device.registry.clear();

        // generate prompt dialog
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                getString(StringResources.recorder_device_removed_remotely_alert_title),
                getString(StringResources.recorder_device_removed_remotely_alert_message));

        // on continue, leave the recorder
        dialog.setContinueAction(() -> {
            notifyRecorderLeave();
            dialog.dismiss();
        });
        // Not cancelable, so continuing and leaving the recorder is the only way out.
        dialog.setCancelable(false);

        // finally, present dialog
        dialog.show(getFragmentManager(), null);
    }

    /**
     * True while the start has to wait for a prompt or a pending system request.
     */
    private boolean permissionsMissing() {
        return ensurePermissions(true);
    }

    /**
     * The poller is built once, with the uuid of the device at that time. onPause stops it, and
     * the next completed flow starts it again.
     */
    private void ensureSessionStarted() {
        if (isUnavailable())
            return;

        if (streamSession == null)
            streamSession = new DeviceStatusPoller(new StreamCallback(), device.getUuid());

        streamSession.start();
    }

    private void startRecorder() {
        Crashlytics.log(Log.INFO, "RecordFragment", "startRecorder() state=" + recorderState);
        showStatus(StringResources.recorder_state_starting, RecordFragment.STATUS_TEXT_ID);

        recorder.startRecorder();
    }

    private void startTwoWayAudio() {
        Crashlytics.log(Log.INFO, "RecordFragment", "startTwoWayAudio()");

        if (audioController != null)
            audioController.startTwoWayAudio3(device);
    }

    /**
     * stopTimer runs first, so only one updater is ever queued. post runs the first tick at once.
     */
    private void startTimer() {
        stopTimer();

        // reset state
        startTime = new Date();

        // set a handler to update elapsed time every time tick
        handler.post(elapsedTimeUpdater);
    }

    /**
     * Async callbacks check this on arrival, because the fragment may have paused, detached or
     * lost its device while the request ran.
     */
    private boolean isUnavailable() {
        return !isAdded() || !resumed || deviceRemoved;
    }

    private void stopRecorder() {
        Crashlytics.log(Log.INFO, "RecordFragment", "stopRecorder() state=" + recorderState);
        showStatus(StringResources.recorder_state_stopping, RecordFragment.STATUS_TEXT_ID);

        if (recorder != null)
            recorder.stopRecorder();
    }

    private void stopTwoWayAudio() {
        Crashlytics.log(Log.INFO, "RecordFragment", "stopTwoWayAudio()");

        if (audioController != null)
            audioController.stopTwoWayAudio();
    }

    private void stopTimer() {
        handler.removeCallbacks(elapsedTimeUpdater);
        updateElapsedTime(0);
    }

    private void updateControls() {
        if (isUnavailable())
            return;

        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // allow navigation only when neither transitioning nor recording
                boolean available = recorderState != RecorderState.Transition;

                // Navigation is locked while transitioning or recording.
                getNavigationHost().setMenuLocked(!(available && recorderState != RecorderState.Started));

                // update controls
                recordButton.setEnabled(available);
                recordButton.setImageDrawable(getResources().getDrawable(
                        recorderState == RecorderState.Started ? DrawableIds.button_record_stop : DrawableIds.button_record_start));

                flashButton.setEnabled(available);
                flashButton.setVisibility(recorder.hasFlash() ? View.VISIBLE : View.INVISIBLE);
                flashButton.setSelected(recorder.isFlashOn());

                switchCameraButton.setEnabled(available);
                switchCameraButton.setVisibility(canSwitchCamera ? View.VISIBLE : View.INVISIBLE);

                // apply status in case set before view inflate
                if (statusTextRes != -1 && statusColorRes != -1)
                    showStatus(statusTextRes, statusColorRes);

                // Low-power start is enabled only while recording.
                lowPowerStartButton.setEnabled(recorderState == RecorderState.Started);
            }
        });
    }

    /**
     * Orientation is read from the current resources because no configuration change may have
     * happened since inflation. It relies on the earlier flow steps having set the device
     * configuration and video stream.
     */
    private void initRecorder() {
        Crashlytics.log(Log.INFO, "RecordFragment", "initRecorder()");

        // activity may be invalid if reorientation occurred
        if (isUnavailable())
            return;

        // init the screen orientation
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // get rotation for landscape flipping
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The ROTATION_90 flag tells landscape from reverse landscape, the same way
        // onConfigurationChanged does.
        recorder.initSettings2(device.getConfiguration(), device.getCamera().getVideoStream(),
                previewSurface, isPortrait, display.getRotation() == Surface.ROTATION_90, useBackCamera, device.getUuid());
    }

    @Override
    public String getScreenName() {
        return "Recorder";
    }

    @Override
    public void onSecureError() {
    }
    @Override
    public void onStoppedOrError() {
        Crashlytics.log(Log.INFO, "RecordFragment", "onTwoWayAudioConnectionFailed()");

        if (isUnavailable())
            return;

        // Availability is checked again inside the post, because the fragment may pause before it
        // runs.
        getActivity().runOnUiThread(() -> {
            if (isUnavailable())
                return;

            audioController.startTwoWayAudio3(device);
        });
    }

    /**
     * Changes only the locally requested camera state. syncRecorderState acts on it, and the
     * service is updated by pushDeviceUpdate once the recorder reports its new state.
     */
    private class RecordClickListener implements View.OnClickListener {
        @Override
        @SneakyThrows
        public void onClick(View v) {
            DeviceConfiguration cfg = device.getConfiguration();

            if (recorderState == RecorderState.Started) {
                FrogCamApplication.getInstance().getEventDispatcher()
                        .report(new EventBuilder().eventForButtonTapEvent("Record Stop", null));
                showStatus(StringResources.recorder_state_stopping, RecordFragment.STATUS_TEXT_ID);
                cfg.setCameraState(CameraState.OFF);
            } else {
                FrogCamApplication.getInstance().getEventDispatcher()
                        .report(new EventBuilder().eventForButtonTapEvent("Record Start", null));
                showStatus(StringResources.recorder_state_starting, RecordFragment.STATUS_TEXT_ID);
                cfg.setCameraState(CameraState.ON);
            }

            syncRecorderState();
        }
    }

    private class RecorderCallback implements RecorderController.RecorderListener {
        @Override
        public void onInitialized() {
            setRecorderState(RecorderState.Initialized);
        }

        @Override
        public void onStarted() {
            setRecorderState(RecorderState.Started);
        }

        @Override
        public void onStopped() {
            setRecorderState(RecorderState.Stopped);
        }

        @Override
        public void onTransition() {
            setRecorderState(RecorderState.Transition);
        }

        @Override
        public void onError() {
            setRecorderState(RecorderState.Error);
        }

        @Override
        public void onSslError() {
            // SSL failures are reported as plain Error.
            onError();
        }
    }
    /**
     * The ids are cached only while available, so updateControls can reapply them after the layout
     * is re-inflated. While paused, neither the cache nor the view changes.
     */
    public void showStatus(final int resText, final int resColor) {
        if (isUnavailable())
            return;

        statusTextRes = resText;
        statusColorRes = resColor;

        getBaseActivity().runOnUiThread(() -> {
            if (isUnavailable())
                return;
            headerText.setText(resText);
            headerText.setTextColor(getResources().getColor(resColor));
        });
    }
    /**
     * Changes are dropped while isUnavailable is true (detached, paused or device removed).
     * Recorder callbacks arriving then leave recorderState unchanged. Each real change restarts or
     * stops the timer, updates the header, pushes to the service and refreshes the controls, in
     * that order.
     */
    private void setRecorderState(RecorderState state) {
        Crashlytics.log(Log.INFO, "RecordFragment", "setRecorderState() recorderState=" + state);

        if (isUnavailable())
            return;

        // ignore state only if previous and current states are equal
        if (recorderState == state)
            return;

        // reassign the current state
        recorderState = state;

        // run the timer only while recording
        if (recorderState == RecorderState.Started)
            startTimer();
        else
            stopTimer();

        switch (recorderState) {
            case Undefined:
                break;
            case Initialized:
                showStatus(StringResources.recorder_state_ready, RecordFragment.STATUS_TEXT_ID);
                break;
            case Stopped:
                showStatus(StringResources.recorder_state_stopped, RecordFragment.STATUS_TEXT_ID);
                stopTwoWayAudio();
                break;
            case Started:
                showStatus(StringResources.recorder_state_started, RecordFragment.STATUS_TEXT_ID);
                startTwoWayAudio();
                break;
            case Error:
            case SSLError:
                showStatus(StringResources.recorder_error, RecordFragment.ERROR_TEXT_ID);
                stopTwoWayAudio();

                if (device != null) {
                    // clear stream details so they are fetched again on the next start
                    device.getCamera().setVideoStream(null);
                    device.getCamera().setAudioStream(null);
                }

                break;
            case Transition:
                break;
        }

        // sync the state with the backing service
        pushDeviceUpdate();

        // update controls on any state change
        updateControls();
    }

    /**
     * Starts or stops the recorder according to the requested camera state.
     */
    private void syncRecorderState() {

        // ignore occurring sync operation when in transition state
        // state changes are performed internally at the right time
        if (recorderState == RecorderState.Transition)
            return;

        // short circuit out on unavailability or a pending error retry
        if (isUnavailable() || errorTimeoutPending)
            return;

        CameraState cameraState = device.getConfiguration().getCameraState();

        // first check if the requested camera state and local state differ to start recorder
        if (cameraState == CameraState.ON && recorderState != RecorderState.Started) {
            // From Error, requestStart reruns the whole flow. That flow refetches the stream that
            // Error cleared and re-initializes the recorder before starting it.
            if (recorderState == RecorderState.Error) {
                // attempt a clean start on a previous error
                requestStart();

            } else {
                startRecorder();
            }

        } else if (cameraState == CameraState.OFF && recorderState == RecorderState.Started) {
            // stop the recorder
            stopRecorder();
        }
    }

    private class CameraSwitchListener implements View.OnClickListener {
        @Override
        @SneakyThrows
        public void onClick(View v) {
            useBackCamera = !useBackCamera;

            FrogCamApplication.getInstance().getEventDispatcher()
                    .report(new EventBuilder().eventForButtonTapEvent(useBackCamera ? "Use Back Camera" : "Use Front Camera", null));

            recorder.switchCamera(useBackCamera);
        }
    }

    private class FlashClickListener implements View.OnClickListener {
        @Override
        @SneakyThrows
        public void onClick(View v) {
            String action = recorder.isFlashOn() ? "Disable" : "Enable";
            FrogCamApplication.getInstance().getEventDispatcher()
                    .report(new EventBuilder().eventForButtonTapEvent("Flash Light - " + action, null));

            // The recorder is toggled first, and the mode it reports is what gets stored and
            // pushed.
            FlashLedMode flash = recorder.toggleFlash();

            DeviceConfiguration cfg = device.getConfiguration();
            cfg.setFlashLedMode(flash);

            pushDeviceUpdate();
            updateControls();
        }
    }

    /**
     * Returns true while the start must wait for the user. The order is: rationale dialog (only
     * when showPrompt), then the system request, then onRequestPermissionsResult. While a request
     * is pending, a stored denial dialog is shown once, and every call keeps returning true.
     */
    private boolean ensurePermissions(boolean showPrompt) {

        // resume from pending dialog result
        if (permissionRequestPending) {

            // re-present the permission dialog
            if (permissionDialog != null) {
                permissionDialog.show(getFragmentManager(), null);
                permissionDialog = null;
            }

            return true;
        }

        Context context = getActivity().getBaseContext();
        ArrayList<String> permissions = new ArrayList<String>();

        // determine which permissions need to be requested
        cameraGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        audioGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;

        hasPermissions = cameraGranted && audioGranted;
        if (hasPermissions)
            return false;

        // determine if rationale or prompt should be displayed
        boolean showCamera = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
        boolean showAudio = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);

        // determine whether to show rationale dialog
        if (showPrompt && (showCamera || showAudio)) {
            permissionRequestPending = true;

            // show a warning why certain permissions are needed
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                    getString(StringResources.recorder_permission_rationale_title),
                    SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.recorder_permission_rationale_message));
            // false skips the rationale on re-entry, so the system request follows right away.
            dialog.setContinueAction(() -> {
                // re-enter permissions check and prompt
                permissionRequestPending = false;
                ensurePermissions(false);
            });
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), null);

            return true;
        }

        if (!cameraGranted)
            permissions.add(Manifest.permission.CAMERA);

        if (!audioGranted)
            permissions.add(Manifest.permission.RECORD_AUDIO);

        // request all pending permissions
        if (permissions.size() > 0) {
            permissionRequestPending = true;
            requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
            return true;
        }

        return false;
    }

    /**
     * With a device set before the start, both refreshDevice and registerDevice are skipped.
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    /** The settings screen could not save the device: fetch its canonical state again before the next start. */
    public void onDeviceSaveFailed(Device device) {
        configChangePending = true;
    }

    private UserSession deviceManager;

    /**
     * A private method responsible to inflate the layout according to the
     * current device orientation direction.
     */
    private void inflateLayout(boolean isPortrait, LayoutInflater inflator) {

        // update the activity to reflect the desired orientation
        setActivityOrientation(isPortrait);

        // inflate the layout based on the current orientation
        final View root = inflator.inflate(isPortrait ? AppLayoutIds.record_fragment_portrait : AppLayoutIds.record_fragment_landscape, null);

        // look up the controls
        flashButton = (ImageButton) root.findViewById(ViewIds.recorder_ib_flash);
        recordButton = (ImageButton) root.findViewById(ViewIds.recorder_ib_record);
        switchCameraButton = (ImageButton) root.findViewById(ViewIds.recorder_ib_switch_cam);
        headerText = (TextView) root.findViewById(ViewIds.recorder_tv_header);
        timeText = (TextView) root.findViewById(ViewIds.recorder_tv_time);
        lowPowerStartButton = (Button) root.findViewById(ViewIds.recorder_low_power_mode_start);

        // setup native view hierarchy
        interfaceContainer.removeAllViews();
        // The old layout is removed first, so only one set of controls is attached and the fields
        // above point at it.
        interfaceContainer.addView(root);

        // bind controls
        recordButton.setOnClickListener(new RecordClickListener());
        // The flash listener is bound only when the recorder reports a flash; updateControls hides
        // the button otherwise.
        flashButton.setOnClickListener(recorder.hasFlash() ? new FlashClickListener() : null);
        switchCameraButton.setOnClickListener(new CameraSwitchListener());
        lowPowerStartButton.setOnClickListener(new RecordLowPowerModeButtonClickListener(getBaseActivity()));


        // initial state should reflect recorder state
        updateControls();
    }

    private void setActivityOrientation(boolean isPortrait) {
        if (isPortrait) {
            getBaseActivity().showActionBar();
        } else {
            getBaseActivity().hideActionBar();
        }
    }

    private boolean notifyDeviceSelected(Device device) {
        if (listener != null) {
            listener.onDeviceSelected(device);
            return true;
        }
        return false;
    }

    public void updateElapsedTime(long millis) {
        // output elapsed time
        String time = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(millis));
        if (timeText != null)
            timeText.setText(time);
        // The elapsed time also becomes the activity title. stopTimer passes 0, which shows
        // "00:00".
        getBaseActivity().setTitle(time);
    }
}
