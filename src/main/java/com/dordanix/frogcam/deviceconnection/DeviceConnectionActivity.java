/*
 * Drives the flow that registers a new camera on the user's account, moving through startup,
 * network entry, SmartLink broadcast, QR code, failure and success screens that sit as tagged
 * entries on the fragment back stack. The Wi-Fi credentials are hashed into a device key and sent
 * to the sign-in API. A PENDING answer starts a SmartLinkTask in the background, and
 * SmartLinkCallback then starts a timer that polls the sign-in status every five seconds.
 * failureReason, connectionAttempts, signinDevice and the stored Wi-Fi credentials are shared
 * state that showCurrentState reads to choose the next screen. Results that arrive while the
 * activity is paused are recorded in pendingAction and replayed by onResume.
 */
package com.dordanix.frogcam.deviceconnection;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import app.drawable.AnimIds;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.MenuIds;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import analytics.event.EventBuilder;

import com.google.common.base.Charsets;
import com.dordanix.frogcam.base.BaseActivity;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.SignInDevice;
import com.dordanix.frogcam.base.api.data.device.CameraType;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.api.data.device.LicenseStatus;
import com.dordanix.frogcam.base.dialog.BaseDialogFragment;
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment;
import com.dordanix.frogcam.base.service.SignInService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.utilities.network.WifiBandChecker;
import com.dordanix.frogcam.base.webroute.CheckoutRoutes;
import com.dordanix.frogcam.base.webroute.WebRoute;
import com.dordanix.frogcam.base.webroute.WebRouteActivity;
import com.dordanix.frogcam.base.webroute.WebRouteFragment;
import com.dordanix.frogcam.device.model.DeviceUpdateModel;
import com.zmodo.wifi.SmartLinkAPI;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceConnectionActivity extends BaseActivity
        implements StartupFragment.StartupListener, DeviceConnectionNetworkFragment.NetworkFragmentListener,
        DeviceConnectionFailureFragment.FailureFragmentListener, SuccessFragment.SuccessListener {
    /**
     * Outcome put into the result intent under EXTRA_RESULT; finishWithResult maps both SUCCEEDED
     * values to RESULT_OK and CLOSED to RESULT_CANCELED.
     */
    public enum ExitResult {SUCCEEDED_SHOW_DEVICES, SUCCEEDED_NEEDS_ACTIVATION, CLOSED}

    /**
     * Why the last attempt failed, handed to the failure fragment. showCurrentState shows the
     * failure screen at once for CAMERA_REGISTERED, TOKEN_TIMEOUT, API_REQUEST and
     * PRODUCT_NOT_ALLOWED; the other values lead to the QR code screen unless it is already on
     * top.
     */
    public enum FailureReason {
        NONE, TIMEOUT, TOKEN_TIMEOUT, CAMERA_REGISTERED, API_REQUEST,
        UNSUPPORTED_SMARTLINK_WI_FI_FREQUENCY, NEEDS_ACTIVATION, PRODUCT_NOT_ALLOWED
    }
    /**
     * Screen change deferred while paused. It is set by onPause, onActivityResult and
     * setNextAction, or restored from saved state, and onResume applies it once and resets it to
     * UNDEFINED.
     */
    public enum PendingAction {
        UNDEFINED, SHOW_SUCCESS, SHOW_FAILURE, SHOW_NETWORK,
        SUCCESS_SHOW_DEVICE_LIST, SUCCESS_ADD_ANOTHER_DEVICE
    }

    public static final String EXTRA_RESULT = DeviceConnectionActivity.class.getCanonicalName() + ".extra_result";

    /**
     * Keys for the values written in onSaveInstanceState and read back in onCreate when the
     * activity is recreated.
     */
    private static final String EXTRA_ACTIONBAR_BUTTON_VISIBLE =
            DeviceConnectionActivity.class.getCanonicalName() + ".extra_actionbar_button_visible";
    private static final String EXTRA_CONNECTION_ATTEMPTS =
            DeviceConnectionActivity.class.getCanonicalName() + ".extra_connection_attempts";
    private static final String EXTRA_RESUME_ACTION =
            DeviceConnectionActivity.class.getCanonicalName() + ".extra_resume_action";
    private static final String EXTRA_DISPLAY_NAME =
            DeviceConnectionActivity.class.getCanonicalName() + ".extra_display_name";
    private static final String EXTRA_SIGNIN_DEVICE =
            DeviceConnectionActivity.class.getCanonicalName() + ".extra_signin_device";

    /**
     * Seconds between status requests; the poll timer itself ticks once a second and only sends a
     * request when this much time has passed since the last one.
     */
    private static final int POLL_INTERVAL_SECONDS = 5;

    /**
     * Dialog currently on screen, if any; each screen change dismisses it so it does not stay over
     * the new fragment.
     */
    protected BaseDialogFragment dialog = null;

    /**
     * Mirrors the last value passed to setHomeButtonEnabled so it can be saved and restored across
     * recreation.
     */
    boolean actionButtonVisible = false;
    /**
     * True between onResume and onPause; API and SmartLink callbacks that arrive while it is false
     * drop their result or defer it through pendingAction.
     */
    boolean resumed = false;
    /**
     * True while a SmartLink broadcast is running. SmartLinkCallback reads and clears it, and
     * showCurrentState, showSuccessState and onPause stop the broadcast when they see it set.
     */
    boolean smartLinkRunning = false;

    private int connectionAttempts = 0;
    private String displayName = null;
    private SignInDevice signinDevice = null;
    /**
     * Credentials from onConnectRequested, kept so the QR code screen can be shown with them after
     * SmartLink fails or times out.
     */
    private String wlanSsid = null;
    private String wlanPassword = null;

    private FailureReason failureReason = FailureReason.NONE;
    private PendingAction pendingAction = PendingAction.UNDEFINED;

    /**
     * Start of the current poll timer and time of the last status request; startTimeoutTimer
     * resets both.
     */
    private Date startTime = null;
    private Date lastPollTime = null;
    private Timer pollTimer = null;
    private boolean pollInFlight = false;
    private WifiBandChecker wifiChecker = new WifiBandChecker();
    private SignInService apiClient = null;
    private DeviceUpdateModel cameraService = null;

    /**
     * Sign-in API client using the user token, plus the model used to rename the device; both are
     * created once for each activity instance.
     */
    public DeviceConnectionActivity() {
        apiClient = new ApiFactory(TokenType.USER_TOKEN).createApi(SignInService.class);
        cameraService = new DeviceUpdateModel();
    }

    /**
     * Terminal screens close without confirmation: a null tag, the success screen, or the failure
     * screen when the camera is already registered. An empty back stack gives "" from
     * currentFragmentTag, which is not terminal.
     */
    private boolean isTerminalState(String paramString) {
        return (paramString == null) || (paramString.equals("state_success_fragment")) ||
                ((paramString.equals("state_failure_fragment")) &&
                        (this.failureReason == FailureReason.CAMERA_REGISTERED));
    }

    /**
     * Drops everything from the previous camera and pops back to the startup screen, so "add
     * another" begins with zero attempts and no failure reason.
     */
    private void resetState() {
        smartLinkRunning = false;
        connectionAttempts = 0;
        failureReason = FailureReason.NONE;
        displayName = null;
        signinDevice = null;
        wlanSsid = null;
        wlanPassword = null;
        setHomeButtonEnabled(false);
        popToFragment("state_startup_fragment");
    }

    /**
     * Picks the screen after a failed or timed-out step. For example, SmartLink succeeds but the
     * 60-second poll expires while the network screen is on top, so failureReason is TIMEOUT and
     * the QR code screen is pushed with a 90-second poll; if that one also expires, the QR tag is
     * on top and the failure screen follows.
     */
    final void showCurrentState() {
        if (smartLinkRunning) {
            // Stop the running SmartLink session first, then come back here
            new SmartLinkTask(null, null, false, new SmartLinkTask.SmartLinkListener() {
                @Override
                public void onSuccess() {
                    smartLinkRunning = false;
                    showCurrentState();
                }

                // The stop task never sets succeeded, so this branch is the one that normally
                // fires; both branches do the same thing.
                @Override
                public void onFailure() {
                    smartLinkRunning = false;
                    showCurrentState();
                }
            }).execute(new Void[0]);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Clears the keep-screen-on flag (128) that startConnection set, since the connection
        // attempt has ended.
        getWindow().clearFlags(128);
        // These reasons are decided by the server, so the QR code fallback is skipped and the
        // failure screen is shown directly.
        if ((failureReason == FailureReason.CAMERA_REGISTERED) ||
                (failureReason == FailureReason.TOKEN_TIMEOUT) || (failureReason == FailureReason.API_REQUEST) ||
                (failureReason == FailureReason.PRODUCT_NOT_ALLOWED)) {
            showFailure(failureReason, connectionAttempts);
            return;
        }
        // The QR code screen already being on top means the fallback ran out of time as well.
        if ((currentFragmentTag() != null) && (currentFragmentTag().equals("state_qr_code_fragment"))) {
            showFailure(failureReason, connectionAttempts);
            return;
        }
        // Any other reason, including NONE, TIMEOUT and UNSUPPORTED_SMARTLINK_WI_FI_FREQUENCY,
        // leads here; showQrCode also starts a 90-second poll.
        showQrCode(wlanSsid, wlanPassword);
    }

    /**
     * Reached when polling reports ASSIGNED; it stops a running SmartLink broadcast the same way
     * showCurrentState does before going on.
     */
    private void showSuccessState() {
        if (smartLinkRunning) {
            new SmartLinkTask(null, null, false, new SmartLinkTask.SmartLinkListener() {
                @Override
                public void onSuccess() {
                    smartLinkRunning = false;
                    showSuccessState();
                }

                @Override
                public void onFailure() {
                    smartLinkRunning = false;
                    showSuccessState();
                }
            }).execute(new Void[0]);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        getWindow().clearFlags(128);

        // signinDevice was set by the poll result just before this call.
        Device localDevice = signinDevice.getDevice();

        UserSession instance = UserSession.getInstance();
        // Puts the new camera at the front of the session's device list unless it is already
        // there, so the device list shows it without a reload.
        if ((localDevice != null) && (instance.findDeviceById(localDevice.getUuid()) == null)) {
            instance.prependDevice(localDevice);
        }
        // Unlicensed cameras go to checkout first; request code 0 lets onActivityResult pick up
        // the outcome.
        if ((localDevice != null) && (localDevice.getLicenseStatus() == LicenseStatus.NEEDS_ACTIVATION)) {
            WebRoute localWebRoute = CheckoutRoutes.forInactiveDevice(getBaseContext(), localDevice.getUuid());
            Intent localIntent = new Intent(this, WebRouteActivity.class);
            localIntent.putExtra(WebRouteActivity.EXTRA_ROUTE, localWebRoute);
            localIntent.putExtra(WebRouteActivity.EXTRA_SCREEN_NAME, "Shop - Checkout Inactive Device");
            startActivityForResult(localIntent, 0);
            return;
        }
        showSuccessFragment();
    }

    /**
     * Tag of the top back-stack entry, compared against the state_* tags passed to pushFragment;
     * an empty back stack yields "" rather than null.
     */
    private String currentFragmentTag() {
        FragmentManager localFragmentManager = getSupportFragmentManager();
        int i = getSupportFragmentManager().getBackStackEntryCount();
        if (i == 0) {
            return "";
        }
        FragmentManager.BackStackEntry localBackStackEntry = localFragmentManager.getBackStackEntryAt(i - 1);

        return localBackStackEntry.getName();
    }

    /**
     * Terminal screens finish at once, with SUCCEEDED_SHOW_DEVICES only from the success screen.
     * Any other screen asks the user to confirm, and only the positive answer closes with CLOSED.
     */
    private void confirmClose() {
        if (isTerminalState(currentFragmentTag())) {
            ExitResult closed = ExitResult.CLOSED;
            String tag = currentFragmentTag();
            if ((tag != null) && (tag.equals("state_success_fragment"))) {
                closed = ExitResult.SUCCEEDED_SHOW_DEVICES;
            }
            finishWithResult(closed);
            return;
        }
        final ChooserDialogFragment chooser = ChooserDialogFragment.Companion.newInstance(
                getString(StringResources.deviceconnection_close_alert_title),
                SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_close_alert_message),
                getString(StringResources.yes),
                getString(StringResources.no));
        // Stored so that a later screen change can dismiss it.
        this.dialog = chooser;

        chooser.setListener(new ChooserDialogFragment.Listener() {
            @Override
            public void onPositive() {
                dialog = null;
                finishWithResult(ExitResult.CLOSED);
            }

            @Override
            public void onNegative() {
                chooser.dismiss();
                dialog = null;
            }
        });
        chooser.show(getSupportFragmentManager(), null);
    }

    /**
     * The network screen enables the home button; the startup and success screens disable it.
     */
    private void showNetworkFragment() {
        setHomeButtonEnabled(true);
        DeviceConnectionNetworkFragment networkFragmnet = new DeviceConnectionNetworkFragment();
        pushFragment(ViewIds.content_container, networkFragmnet, "state_network_fragment");
    }

    private void showStartupFragment() {
        setHomeButtonEnabled(false);
        StartupFragment startupFragment = new StartupFragment();
        pushFragment(ViewIds.content_container, startupFragment, "state_startup_fragment");
    }

    private void showSuccessFragment() {
        setHomeButtonEnabled(false);
        SuccessFragment localSuccessFragment = SuccessFragment.newInstance(signinDevice.getDevice());
        pushFragment(ViewIds.content_container, localSuccessFragment, "state_success_fragment");
    }

    /**
     * Nulling pollTimer matters because navigateBack treats a non-null timer as a connection in
     * progress.
     */
    private void cancelPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Back on startup asks to close. On the network screen it asks to close only while polling;
     * otherwise it falls through to the default back handling. On the failure screen it returns to
     * the network screen for a retry. Any other screen, QR code and success included, goes through
     * confirmClose.
     */
    @Override
    public void navigateBack() {
        String currentFragmentTag = currentFragmentTag();
        if (currentFragmentTag != null) {
            switch (currentFragmentTag) {
                case "state_startup_fragment":
                    setHomeButtonEnabled(false);
                    confirmClose();
                    return;
                case "state_network_fragment":
                    if (pollTimer != null) {
                        confirmClose();
                        return;
                    }
                    setHomeButtonEnabled(false);
                    break;
                case "state_failure_fragment":
                    setHomeButtonEnabled(true);
                    popToFragment("state_network_fragment");
                    return;
                default:
                    confirmClose();
                    return;
            }
        }
        super.navigateBack();
    }

    /**
     * Request code 0 is the checkout started by showSuccessState. The outcome is only stored,
     * because onResume runs next and applies pendingAction. Succeeded also marks the device list
     * for reload, and Cancelled finishes with SUCCEEDED_NEEDS_ACTIVATION.
     */
    @Override
    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        if (paramInt1 == 0) {
            WebRouteFragment.Outcome localOutcome = (WebRouteFragment.Outcome) paramIntent.getSerializableExtra(WebRouteActivity.EXTRA_RESULT);
            switch (localOutcome) {
                case Succeeded:
                    pendingAction = PendingAction.SHOW_SUCCESS;
                    UserSession.getInstance().setDevicesReloadNeeded(true);
                    return;
                case Failed:
                    failureReason = FailureReason.NEEDS_ACTIVATION;
                    pendingAction = PendingAction.SHOW_FAILURE;
                    return;
                case Cancelled:
                    finishWithResult(ExitResult.SUCCEEDED_NEEDS_ACTIVATION);
                default:
                    return;
            }
        }
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // When ensureLoggedIn fails, the method returns before the layout is set.
        if (!ensureLoggedIn()) {
            return;
        }
        setContentView(AppLayoutIds.deviceconnection_activity);
        if (paramBundle == null) {
            // On a fresh start the default camera name is formatted with the count of existing IP
            // cameras plus one; with two cameras already on the account, the number is 3.
            int i = UserSession.getInstance().countDevicesOfType(CameraType.IPCAM);
            displayName = String.format(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_display_name_default), i + 1);
            showStartupFragment();
            return;
        }
        // On recreation, the saved fields are read back and the home button is set from the saved
        // flag.
        connectionAttempts = paramBundle.getInt(EXTRA_CONNECTION_ATTEMPTS);
        displayName = paramBundle.getString(EXTRA_DISPLAY_NAME);
        actionButtonVisible = paramBundle.getBoolean(EXTRA_ACTIONBAR_BUTTON_VISIBLE);
        setHomeButtonEnabled(actionButtonVisible);
        pendingAction = ((PendingAction) paramBundle.getSerializable(EXTRA_RESUME_ACTION));
        signinDevice = ((SignInDevice) paramBundle.getSerializable(EXTRA_SIGNIN_DEVICE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(MenuIds.deviceconnection_menu, paramMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        // The close item reports "Close - Nav" and asks to close; every other item id is reported
        // as "Back - Nav" and handled as back.
        if (paramMenuItem.getItemId() == ViewIds.action_close) {
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Close - Nav", null));
            confirmClose();
            return true;
        }
        FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Back - Nav", null));
        navigateBack();

        return true;
    }

    /**
     * Leaving the screen stops polling, any SmartLink broadcast and keep-screen-on. If the network
     * or QR code screen was showing, that attempt is dropped and onResume returns to the network
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideProgress(false);
        resumed = false;
        cancelPolling();
        getWindow().clearFlags(128);
        if (smartLinkRunning) {
            // Stop-only task; its listener just clears the flag and does not change the screen.
            new SmartLinkTask(null, null, false, new SmartLinkTask.SmartLinkListener() {
                @Override
                public void onSuccess() {
                    smartLinkRunning = false;
                }

                @Override
                public void onFailure() {
                    smartLinkRunning = false;
                }
            }).execute(new Void[0]);
        }
        String currentFragmentTag = currentFragmentTag();
        if ((currentFragmentTag.equals("state_network_fragment")) || (currentFragmentTag.equals("state_qr_code_fragment"))) {
            pendingAction = PendingAction.SHOW_NETWORK;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies at most one deferred action. resumed is set only afterwards, so callbacks act
        // again from then on.
        switch (pendingAction) {
            case SHOW_SUCCESS:
                showSuccessFragment();
                break;
            case SHOW_FAILURE:
                showFailure(failureReason, connectionAttempts);
                break;
            case SHOW_NETWORK:
                setHomeButtonEnabled(true);
                popToFragment("state_network_fragment");
                break;
            case SUCCESS_ADD_ANOTHER_DEVICE:
                onNextAction(SuccessFragment.NextAction.ADD_ANOTHER);
                break;
            case SUCCESS_SHOW_DEVICE_LIST:
                onNextAction(SuccessFragment.NextAction.DEVICE_LIST);
        }

        pendingAction = PendingAction.UNDEFINED;
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        paramBundle.putInt(EXTRA_CONNECTION_ATTEMPTS, connectionAttempts);
        paramBundle.putString(EXTRA_DISPLAY_NAME, displayName);
        paramBundle.putBoolean(EXTRA_ACTIONBAR_BUTTON_VISIBLE, actionButtonVisible);
        paramBundle.putSerializable(EXTRA_RESUME_ACTION, pendingAction);
        paramBundle.putSerializable(EXTRA_SIGNIN_DEVICE, signinDevice);
    }

    @Override
    public void onSupportRequested() {
        // Opens the support URL from the user's profile with an ACTION_VIEW intent.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(UserSession.getInstance().getProfile().getSupportUrl())));
    }

    @Override
    public void onContinue() {
        showNetworkFragment();
    }

    /**
     * Sends the hashed key and displayName to the sign-in API and handles the answer on the main
     * thread, ignoring it unless resumed.
     */
    private void startConnection(final String ssid, final String password) {
        // keep the screen on while connecting
        getWindow().addFlags(128);
        setHomeButtonEnabled(false);
        String deviceKey = buildDeviceKey(password, ssid);

        apiClient.signInDevice(deviceKey, displayName).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<SignInDevice>) result -> {
            if (!resumed) {
                return;
            }
            signinDevice = result;
            switch (result.getStatus()) {
                // An answer of assigned, before any broadcast has run, is treated as
                // CAMERA_REGISTERED and ends on the failure screen.
                case ASSIGNED:
                case ASSIGNED_TO_OTHER_ACCOUNT:
                    failureReason = FailureReason.CAMERA_REGISTERED;
                    showCurrentState();
                    break;
                case EXPIRED:
                    // Re-sends the sign-in request with the same credentials.
                    startConnection(ssid, password);
                    break;
                case PRODUCT_NOT_ALLOWED:
                    failureReason = FailureReason.PRODUCT_NOT_ALLOWED;
                    showCurrentState();
                    break;
                case PENDING:
                    // Counts each PENDING answer; the failure screen is given this count.
                    connectionAttempts++;
                    // SmartLink is attempted only when the checker reports the 2.4 GHz band, or on
                    // versions before Lollipop; otherwise showCurrentState moves on to the QR code
                    // screen.
                    if (wifiChecker.isLollipopOrLater() &&
                            !wifiChecker.isOn24GhzBand(getBaseContext())) {
                        failureReason = FailureReason.UNSUPPORTED_SMARTLINK_WI_FI_FREQUENCY;
                        showCurrentState();
                    } else {
                        DeviceConnectionNetworkFragment networkFragment =
                                (DeviceConnectionNetworkFragment) getSupportFragmentManager()
                                .findFragmentByTag("state_network_fragment");

                        if (networkFragment != null) {
                            networkFragment.setConnectionState(DeviceConnectionNetworkFragment.ConnectionState.CONNECTING_SMARTLINK);
                        }
                        AsyncTask<Void, Void, Void> task = new SmartLinkTask(ssid, password, true,
                                new SmartLinkCallback(DeviceConnectionActivity.this));
                        // Set before execute so that showCurrentState or onPause can stop the
                        // broadcast even before it finishes. SmartLinkCallback starts polling once
                        // it succeeds.
                        smartLinkRunning = true;
                        task.execute(new Void[0]);
                    }
                    break;
                default:
                }
        }, throwable -> {

            if (!resumed) {
                return;
            }
            // A failed request goes straight to the failure screen through the API_REQUEST branch
            // of showCurrentState.
            failureReason = FailureReason.API_REQUEST;
            showCurrentState();
        });
    }

    // URL-safe Base64 without padding of the combined SSID and password
    public static String buildDeviceKey(String param1, String param2) {
        // Joins the SSID and then the password (param2 is the SSID and param1 the password, as
        // startConnection passes them), with null taken as "". The result is hashed with SHA-256
        // over US-ASCII and Base64-encoded with NO_WRAP (flag 2) before the URL-safe
        // substitutions. The 32-byte digest encodes to 44 characters ending in one "=", so the key
        // is 43 characters long.
        String paramString1 = param2;
        if (paramString1 == null) {
            paramString1 = "";
        }
        String paramString2 = param1;
        if (paramString2 == null) {
            paramString2 = "";
        }
        paramString1 = paramString1 + paramString2;
        return Base64.encodeToString(com.google.common.hash.Hashing.sha256().hashString(paramString1, Charsets.US_ASCII).asBytes(), 2)
                .replace('/', '_').replace('+', '-').replace("=", "");
    }

    /**
     * The fallback screen gets the SSID and credential as arguments; its poll runs for 90 seconds,
     * against 60 after SmartLink.
     */
    private void showQrCode(String ssid, String credential) {
        setHomeButtonEnabled(false);
        QrCodeFragment qrCodeFragment = new QrCodeFragment();
        Bundle args = new Bundle();
        args.putString("wlanCredential", credential);
        args.putString("wlanSSID", ssid);

        qrCodeFragment.setArguments(args);
        pushFragment(ViewIds.content_container, qrCodeFragment, "state_qr_code_fragment");
        startTimeoutTimer(90);
    }

    /**
     * Keeps actionButtonVisible in step so the home button state survives recreation.
     */
    @Override
    public void setHomeButtonEnabled(boolean paramBoolean) {
        super.setHomeButtonEnabled(paramBoolean);
        actionButtonVisible = paramBoolean;
    }

    @Override
    public void onConnectRequested(String ssid, String password) {
        // Stored for the QR code fallback before the connection starts.
        wlanSsid = ssid;
        wlanPassword = password;
        startConnection(ssid, password);
    }

    @Override
    public void onWifiSettingsRequested(String settings) {
        startActivity(new Intent(settings));
    }

    /**
     * Records the success screen's choice so onResume can apply it when the rename finished while
     * paused.
     */
    private void setNextAction(SuccessFragment.NextAction next) {
        if (next == SuccessFragment.NextAction.ADD_ANOTHER) {
            pendingAction = PendingAction.SUCCESS_ADD_ANOTHER_DEVICE;
        } else {
            pendingAction = PendingAction.SUCCESS_SHOW_DEVICE_LIST;
        }
    }

    /**
     * Only the two SUCCEEDED results map to RESULT_OK; the result enum also travels in the intent,
     * and the activity closes with a fade.
     */
    private void finishWithResult(ExitResult result) {
        int resultCode = RESULT_CANCELED;

        switch (result) {
            case SUCCEEDED_SHOW_DEVICES:
            case SUCCEEDED_NEEDS_ACTIVATION:
                resultCode = RESULT_OK;
                break;
            default:
                break;
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra(DeviceConnectionActivity.EXTRA_RESULT, result);
        setResult(resultCode, resultIntent);

        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
        finish();
    }

    @Override
    public void onRetryRequested() {
        setHomeButtonEnabled(true);
        popToFragment("state_network_fragment");
    }

    // Polls the sign-in status every few seconds until the timeout (in seconds) has passed
    void startTimeoutTimer(final int timeout) {
        // Replaces any running timer and resets both clocks, so each call starts the full timeout
        // again.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        startTime = new Date();
        lastPollTime = new Date();

        // Ticks every 1000 ms, starting at once, and hops to the UI thread to touch activity
        // state. Elapsed times are whole seconds. With a timeout of 60, requests go out at about
        // 5, 10, and so on up to 60 seconds, and the first tick past 60 seconds ends with TIMEOUT.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public synchronized void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Date now = new Date();
                        int localTimeInSeconds = (int) (now.getTime() - startTime.getTime()) / 1000;
                        int localLastPollInSeconds = (int) (now.getTime() -
                                lastPollTime.getTime()) / 1000;

                        if ((localTimeInSeconds > timeout) && (!pollInFlight)) {
                            cancelPolling();
                            failureReason = FailureReason.TIMEOUT;
                            showCurrentState();
                        } else if ((localLastPollInSeconds >= POLL_INTERVAL_SECONDS) && (!pollInFlight)) {
                            lastPollTime = new Date();
                            // Queries by the UUID that the sign-in answer returned.
                            apiClient.getSignInDeviceStatus(signinDevice.getUuid())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe((io.reactivex.functions.Consumer<SignInDevice>) result -> {

                                        if (!resumed) {
                                            return;
                                        }
                                        signinDevice = result;

                                        // Any status but PENDING stops the timer and moves on;
                                        // PENDING waits for the next interval.
                                        switch (result.getStatus()) {
                                            case ASSIGNED:
                                                cancelPolling();
                                                showSuccessState();
                                                break;
                                            case ASSIGNED_TO_OTHER_ACCOUNT:
                                                cancelPolling();
                                                failureReason = FailureReason.CAMERA_REGISTERED;
                                                showCurrentState();
                                                break;
                                            case EXPIRED:
                                                cancelPolling();
                                                failureReason = FailureReason.TOKEN_TIMEOUT;
                                                showCurrentState();
                                                break;
                                            case PRODUCT_NOT_ALLOWED:
                                                cancelPolling();
                                                failureReason = FailureReason.PRODUCT_NOT_ALLOWED;
                                                showCurrentState();
                                                break;
                                            case PENDING:
                                                break;
                                        }

                                        pollInFlight = false;
                                    }, throwable -> pollInFlight = false);
                        }
                    }
                });
            }
        }, 0L, 1000L);
    }

    /**
     * Only dismisses an open dialog; the broadcast itself is started from startConnection.
     */
    @Override
    public void onSmartLinkRequested(DeviceConnectionNetworkFragment networkFragment) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Parameters shadow the fields of the same names. The failure fragment receives them under the
     * literal argument keys.
     */
    private void showFailure(FailureReason failureReason, int connectionAttempts) {
        setHomeButtonEnabled(false);
        DeviceConnectionFailureFragment localDeviceConnectionFailureFragment = new DeviceConnectionFailureFragment();
        Bundle localBundle = new Bundle();
        localBundle.putInt("connectionAttempts", connectionAttempts);
        localBundle.putSerializable("failureReason", failureReason);
        localDeviceConnectionFailureFragment.setArguments(localBundle);

        pushFragment(ViewIds.content_container, localDeviceConnectionFailureFragment, "state_failure_fragment");
    }

    /**
     * Add another resets to the startup screen; the device list choice finishes with
     * SUCCEEDED_SHOW_DEVICES.
     */
    @Override
    public void onNextAction(SuccessFragment.NextAction nextAction) {
        if (nextAction == SuccessFragment.NextAction.ADD_ANOTHER) {
            resetState();
            return;
        }
        finishWithResult(ExitResult.SUCCEEDED_SHOW_DEVICES);
    }

    /**
     * Devices not found in the session skip the rename. Success and error are handled alike: the
     * flow moves on, or, while paused, the choice is deferred through setNextAction.
     */
    @Override
    public void onDeviceNamed(final Device device, String deviceName, SuccessFragment.NextAction next) {
        if (UserSession.getInstance().findDeviceById(device.getUuid()) == null) {
            onNextAction(next);
            return;
        }
        showProgress();

        // Update sent as a Device built from the camera's UUID and the chosen name.
        final Device updatedDevice = new Device(device.getUuid(), deviceName);

        cameraService.updateDevice(updatedDevice, true).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<Device>) result -> {
            if (!resumed) {
                setNextAction(next);
                return;
            }
            hideProgressAnimated();
            onNextAction(next);
        }, throwable -> {
            if (!resumed) {
                setNextAction(next);
                return;
            }
            hideProgressAnimated();
            onNextAction(next);
        });
    }

    /**
     * Runs a SmartLink start or stop off the main thread and reports to the listener on the main
     * thread, with startLink choosing which. Only a successful start sets succeeded, so stop-only
     * tasks report onFailure.
     */
    static class SmartLinkTask extends AsyncTask<Void, Void, Void> {
        private String password = null;
        private boolean startLink = true;
        private boolean succeeded = false;
        private String ssid = null;
        private SmartLinkListener listener = null;

        SmartLinkTask(String paramString1, String paramString2, boolean paramBoolean, SmartLinkListener paramSmartLinkListener) {
            this.ssid = paramString1;
            this.password = paramString2;
            this.listener = paramSmartLinkListener;
            this.startLink = paramBoolean;
        }

        /**
         * Startup and run must each return 0. Any other code tears the session down and leaves
         * succeeded false, and a null password is sent as "".
         */
        private void runSmartLink() {
            succeeded = false;
            int i = SmartLinkAPI.SmartLinkStartup();

            if (i != 0) {
                stopSmartLink();
                return;
            }
            String str = password;
            if (str == null) {
                str = "";
            }
            i = SmartLinkAPI.SmartLinkRun(ssid, str, 2);
            if (i != 0) {
                stopSmartLink();
                return;
            }
            succeeded = true;
        }

        @Override
        protected Void doInBackground(Void[] paramArrayOfVoid) {
            if (isCancelled()) {
                return null;
            }
            if (startLink) {
                runSmartLink();
                return null;
            }
            stopSmartLink();
            return null;
        }

        @Override
        protected void onPostExecute(Void paramVoid) {
            super.onPostExecute(paramVoid);
            if (listener != null) {
                if (succeeded) {
                    listener.onSuccess();
                    return;
                }
                listener.onFailure();
            }
        }

        /**
         * Stop comes before cleanup; it is used both to end a broadcast and to undo a failed
         * start.
         */
        private void stopSmartLink() {
            SmartLinkAPI.SmartLinkStop();
            SmartLinkAPI.SmartLinkClearup();
        }

        /**
         * Result callback, invoked from onPostExecute on the main thread.
         */
        public static abstract interface SmartLinkListener {
            public abstract void onSuccess();
            public abstract void onFailure();
        }
    }
}
