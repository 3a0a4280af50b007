/*
 * Collects the Wi-Fi name and password that the device should join, filling the name from the
 * phone's current Wi-Fi network, and validates both before passing them to the host activity
 * through NetworkFragmentListener. onResume registers a connectivity receiver whose callback
 * re-reads the network name. On API O_MR1 and above it first obtains location permissions, through
 * a rationale dialog followed by the system request, and onRequestPermissionsResult then continues
 * the refresh. Three fields, wlanSsid (the entry), currentSsid (the connected network) and
 * previousSsid, decide whether a network change overwrites what the user typed. setConnectionState
 * redraws the whole screen for one of four states and needs the views bound in onCreateView.
 */
package com.dordanix.frogcam.deviceconnection;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.drawable.AppLayoutIds;
import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import analytics.event.EventBuilder;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.RelativeLayout;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment;
import com.dordanix.frogcam.base.utilities.network.NetworkChangeReceiver;
import com.dordanix.frogcam.base.utilities.network.NetworkListener;
import com.dordanix.frogcam.base.utilities.network.WifiBandChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * NetworkListener lets NetworkChangeReceiver call onNetworkChanged on this fragment.
 */
public class DeviceConnectionNetworkFragment extends BaseFragment implements NetworkListener {
    //region Private Member Variables
    private RelativeLayout layoutDeviceImage;
    private TextView titleView;
    private TextView descriptionView;
    private TableLayout inputTable;

    private DeviceConnectionNetworkEditText ssidInput;
    private DeviceConnectionNetworkEditText passwordInput;
    private Button actionButton;
    private ImageView ledImage;

    /**
     * true means the password is shown as plain text; the visibility button flips it after
     * swapping the transformation.
     */
    private boolean passwordVisible = true;
    /**
     * The SSID that will be sent. ssidWatcher updates it as the user types, and refreshSsid may
     * replace it with the connected network.
     */
    private String wlanSsid;
    /**
     * The network the phone was connected to at the last refresh; null when it is unknown or when
     * location permission is missing on O_MR1 and above.
     */
    private String currentSsid;
    /**
     * currentSsid as of the previous refresh. If the entry still equals it, the user has not typed
     * another name, so the entry follows a network change.
     */
    private String previousSsid;

    private NetworkFragmentListener listener = null;

    private AnimationDrawable ledAnimation;

    private WifiBandChecker wifiFrequencyChecker = new WifiBandChecker();

    /**
     * Holds this fragment as its listener; registered in onResume and unregistered in onPause.
     */
    private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver(this);

    /**
     * true while the rationale dialog or the system permission request is open; it blocks new
     * requests and network-change refreshes.
     */
    private boolean permissionRequestPending = false;

    private boolean fineLocationGranted = false;
    private boolean coarseLocationGranted = false;
    /**
     * Only true when both fine and coarse location are granted; getWifiSsid checks this flag, not
     * the separate ones.
     */
    private boolean locationGranted = false;

    /**
     * Kept so that onPause can dismiss the rationale dialog if it is still showing.
     */
    private DialogFragment permissionDialog = null;
    //endregion

    //region Private Methods
    /**
     Focuses the input table to clear any hanging focus from and input field and hide the keyboard.
     */
    private void focusInputTable() {
        // Moving focus off the inputs fires their focus listeners with hasFocus false, which
        // switches the screen back to IDLE.
        getBaseActivity().hideKeyboard();
        inputTable.requestFocus();
    }

    /**
     Notify the activity that SmartLink has been requested.
     */
    private void notifySmartLinkRequested() {
        if (listener != null) {
            listener.onSmartLinkRequested(this);
        }
    }

    /**
     Attempt to connect to the hot spot using the information provided. This method will run validation
     on the provided information.
     */
    private void attemptConnect() {
        // The checks short-circuit in order SSID, password, frequency. Each failing check shows
        // its own dialog and skips the later ones. The frequency dialog can still lead to a
        // connect through its Continue option.
        if (validateSsid(wlanSsid) && validatePassword(passwordInput.getText().toString()) &&
                checkWlanFrequency(wlanSsid)) {
            // The screen switches to the connecting view before the host receives the credentials.
            setConnectionState(ConnectionState.CONNECTING_API);

            notifyConnect(wlanSsid, passwordInput.getText().toString());
        }
    }


    private String getWifiSsid() {
        // On O_MR1 and above this returns null without both permissions, so the screen behaves as
        // if no network were connected.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && !locationGranted) {
            // without the location permissions getSSID() gives no usable value at this API level
            return null;
        }

        Context ctx = getBaseActivity().getApplicationContext();
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiSsid = wifiInfo.getSSID();
        if (wifiSsid != null) {
            // Quotes are stripped only when present at both ends; for example "\"Home\"" becomes
            // "Home".
            if (wifiSsid.startsWith("\"") && wifiSsid.endsWith("\"")) {
                wifiSsid = wifiSsid.substring(1, wifiSsid.length() - 1);
            }

            // The platform placeholder for an unavailable SSID is treated as no network.
            if (wifiSsid.equals("<unknown ssid>")) {
                wifiSsid = null;
            }
        }

        return wifiSsid;
    }

    private boolean checkLocationPermissions() {
        // Always asks with the rationale first; returns true while a dialog or request is open and
        // false once both permissions are held.
        return requestLocationPermissions(true);
    }

    private void refreshSsid() {
        String newSsid = getWifiSsid();
        // An unchanged, non-null network ends the refresh without redrawing; a null result goes
        // through the rest of the method on every call.
        if ((newSsid != null && newSsid.equals(currentSsid))) {
            return;
        }

        // Going from no known network to a known one asks the host for SmartLink. This also
        // happens on the first refresh after creation, because currentSsid starts as null and is
        // not saved.
        if (newSsid != null && currentSsid == null) {
            notifySmartLinkRequested();
        }

        currentSsid = newSsid;

        if (currentSsid != null) {
            // Example: previousSsid "Home", entry "Home", and the phone moves to "Office", so the
            // entry becomes "Office". If the user had typed "Cam", it stays "Cam".
            if (Strings.isNullOrEmpty(wlanSsid) || wlanSsid.equals(previousSsid)) {
                wlanSsid = currentSsid;
            }
        }

        // Redrawing as IDLE writes wlanSsid into the field and switches the hint depending on
        // whether a network is known.
        setConnectionState(ConnectionState.IDLE);

        // Also stored when null, so the next known network counts as a change.
        previousSsid = currentSsid;
    }

    /**
     * Returns true when a request is already open or has just been started, and false when both
     * permissions are held. With showRationale the method shows a dialog that cannot be cancelled;
     * dismissing it calls the method again with false to issue the system request.
     */
    private boolean requestLocationPermissions(boolean showRationale) {
        if (permissionRequestPending) {
            // nothing to do if a permission dialog is already being shown
            return true;
        }

        Context ctx = getActivity().getBaseContext();
        List<String> permissionsNeeded = new ArrayList<>();
        // The granted flags are rechecked on each call, so permissions changed in system settings
        // are picked up.
        fineLocationGranted = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        coarseLocationGranted = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        locationGranted = fineLocationGranted && coarseLocationGranted;

        if (locationGranted) {
            return false;
        }

        if (showRationale) {
            permissionRequestPending = true;
            final AlertDialogFragment alert = AlertDialogFragment.newInstance(getString(StringResources.deviceconnection_permission_rationale_title),
                    SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_permission_rationale_message));
            alert.setDismissListener(new AlertDialogFragment.OnDialogDismissListener() {
                @Override
                public void onDismiss() {
                    // The pending flag is cleared before the recursive call, which would otherwise
                    // return early at its first check.
                    permissionDialog = null;
                    permissionRequestPending = false;
                    requestLocationPermissions(false);
                }
            });
            alert.setCancelable(false);
            permissionDialog = alert;
            permissionDialog.show(this.getFragmentManager(), null);
            return true;
        } else {
            if (!fineLocationGranted) {
                permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!coarseLocationGranted) {
                permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (!permissionsNeeded.isEmpty()) {
                permissionRequestPending = true;
                // Request code 0; the answer arrives asynchronously in onRequestPermissionsResult.
                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the network chosen by the user will support the device
     *
     * @param ssid Current SSID
     * @return Whether or not we can continue
     */
    private boolean checkWlanFrequency(String ssid) {
        // The phone counts as on 5 GHz when the checker reports Lollipop or later and not the 2.4
        // GHz band. Either this or a name the checker flags as 5 GHz shows the chooser and returns
        // false, so attemptConnect stops and the chooser decides what happens next.
        final boolean wifiBand5ghz = wifiFrequencyChecker.isLollipopOrLater() && !wifiFrequencyChecker.isOn24GhzBand(getContext());
        final boolean ssid5Ghz = wifiFrequencyChecker.isFiveGhzSsid(ssid);

        if (wifiBand5ghz || ssid5Ghz) {
            final SkinStringResolver skinStringResolver = SkinStringResolver.getInstance();

            String message = skinStringResolver.resolveResId(getContext(), StringResources.deviceconnection_network_wlan_frequency_alert_message);
            String title = skinStringResolver.resolveResId(getContext(), StringResources.deviceconnection_network_wlan_frequency_alert_title);
            String settings = getString(StringResources.deviceconnection_network_wlan_frequency_alert_option_settings);
            String cont = getString(StringResources.deviceconnection_network_wlan_frequency_alert_option_continue);

            final ChooserDialogFragment alert = ChooserDialogFragment.Companion.newInstance(title, message, settings, cont);

            alert.setListener(new ChooserDialogFragment.Listener() {
                @Override
                public void onPositive() {
                    // The positive choice asks the host to open the system Wi-Fi settings screen.
                    notifyWifiSettings("android.settings.WIFI_SETTINGS");
                    alert.dismiss();
                }

                @Override
                public void onNegative() {
                    // Continue reads the entry and the password at tap time and calls the host
                    // directly, without switching to CONNECTING_API as attemptConnect does.
                    notifyConnect(DeviceConnectionNetworkFragment.this.wlanSsid, passwordInput.getText().toString());
                    alert.dismiss();
                }
            });
            alert.show(getFragmentManager(), null);
            return false;
        }
        return true;
    }

    /**
     Validate password length.
     @param password - password to validate.
     @return boolean <code>true</code> if password is passes validation, <code>false</code> otherwise
     */
    private boolean validatePassword(String password) {
        // A null or empty password passes, so the credentials can be sent without a password.
        if (Strings.isNullOrEmpty(password)) {
            return true;
        }

        // Length must be 8 to 63 characters, the WPA passphrase range; for example, 7 characters
        // is rejected and 63 is accepted.
        if (password.length() < 8 || password.length() > 63) {
            AlertDialogFragment.newInstance(getString(StringResources.hint),
                    getString(StringResources.deviceconnection_network_invalid_password_length_alert)).show(getFragmentManager(), null);
            return false;
        } else if (!CharMatcher.ascii().matchesAllOf(password)) {
            AlertDialogFragment.newInstance(getString(StringResources.hint),
                    getString(StringResources.deviceconnection_network_invalid_password_ascii_alert)).show(getFragmentManager(), null);
            return false;
        }

        return true;
    }


    /**
     Validate SSID (check if not empty).
     @param ssid - SSID to validate.
     @return boolean <code>true</code> if SSID passes validation, <code>false</code> otherwise
     */
    private boolean validateSsid(String ssid) {
        if (Strings.isNullOrEmpty(ssid)) {
            AlertDialogFragment.newInstance(getString(StringResources.deviceconnection_network_ssid_empty_alert_title),
                    getString(StringResources.deviceconnection_network_ssid_empty_alert_message)).show(getFragmentManager(), null);
            return false;
        }

        return true;
    }
    //endregion

    //region Public Methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Same fail-fast cast as in the failure fragment: a host without the listener gets the
            // error logged and rethrown.
            listener = (NetworkFragmentListener) context;
        } catch (ClassCastException e) {
            Log.e(DeviceConnectionNetworkFragment.class.getCanonicalName(), context.toString() +
                    " must implement " + NetworkFragmentListener.class.getCanonicalName());
            throw e;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the entry and previousSsid after recreation. currentSsid is not restored, so
        // the first refresh treats the network as new.
        if (savedInstanceState != null) {
            wlanSsid = savedInstanceState.getString("wlan_ssid");
            previousSsid = savedInstanceState.getString("previous_connected_wlan_ssid");
        }

        // Created here so that onCreateView can attach it. It keeps wlanSsid in step with typing,
        // and setConnectionState detaches it while it rewrites the field.
        ssidWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                wlanSsid = s.toString();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppLayoutIds.deviceconnection_network_fragment, container, false);

        layoutDeviceImage = (RelativeLayout) rootView.findViewById(ViewIds.layout_device_image);
        titleView = (TextView) rootView.findViewById(ViewIds.text_title);

        descriptionView = (TextView) rootView.findViewById(ViewIds.text_description);
        descriptionView.setText(SkinStringResolver.getInstance().resolveResId(getContext(),
                StringResources.deviceconnection_network_credentials_description));

        inputTable = (TableLayout) rootView.findViewById(ViewIds.table_input);

        ImageView wifi_icon = (ImageView) rootView.findViewById(ViewIds.image_icon);
        ledAnimation = (AnimationDrawable) wifi_icon.getBackground();

        ledImage = (ImageView) rootView.findViewById(ViewIds.image_led);

        ssidInput = (DeviceConnectionNetworkEditText) rootView.findViewById(ViewIds.input_ssid);
        ssidInput.addTextChangedListener(ssidWatcher);

        ssidInput.setFocusView(inputTable);

        passwordInput = (DeviceConnectionNetworkEditText) rootView.findViewById(ViewIds.input_pwd);
        // passwordVisible starts true, so the password first appears as plain text.
        passwordInput.setTransformationMethod(passwordVisible ?
                HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Changing the transformation can move the cursor, so it is put back at the end.
        passwordInput.setSelection(passwordInput.getText().length());
        passwordInput.setFocusView(inputTable);

        actionButton = (Button) rootView.findViewById(ViewIds.button_action);
        actionButton.setOnClickListener(view -> {
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Continue", actionButton.getText().toString()));
            focusInputTable();
            attemptConnect();
        });

        final ImageButton buttonVisibility = (ImageButton) rootView.findViewById(ViewIds.image_pwd_visibility);
        buttonVisibility.setOnClickListener(view -> {
            // Icon and transform are chosen from the state before the flip. For example, when
            // visible is true the field is masked, the reveal icon is shown and the flag becomes
            // false.
            int icon = passwordVisible ? DrawableIds.icon_input_reveal : DrawableIds.icon_input_conceal;
            TransformationMethod transform = passwordVisible ? PasswordTransformationMethod.getInstance() :
                    HideReturnsTransformationMethod.getInstance();

            String actionLabel = passwordVisible ? "Conceal" : "Reveal";
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Password - " + actionLabel, null));

            buttonVisibility.setImageDrawable(getResources().getDrawable(icon));
            passwordInput.setTransformationMethod(transform);
            passwordInput.setSelection(passwordInput.getText().length());

            passwordVisible = !passwordVisible;
        });

        android.widget.TextView.OnEditorActionListener onEditorActionListener = (textView, actionId, keyEvent) -> {
            boolean handled = false;
            // Consuming Done hides the keyboard and drops focus, which returns the screen to IDLE
            // through the focus listener.
            if ((keyEvent != null && keyEvent.equals(KeyEvent.KEYCODE_BACK)) || actionId == 6 /* EditorInfo.IME_ACTION_DONE */) {
                focusInputTable();
                handled = true;
            }

            return handled;
        };

        // Focusing either field hides the device image (EDITING); losing focus restores it (IDLE).
        View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> setConnectionState(hasFocus ? ConnectionState.EDITING : ConnectionState.IDLE);

        ssidInput.setOnEditorActionListener(onEditorActionListener);
        ssidInput.setOnFocusChangeListener(onFocusChangeListener);

        passwordInput.setOnEditorActionListener(onEditorActionListener);
        passwordInput.setOnFocusChangeListener(onFocusChangeListener);

        // The first draw puts any restored wlanSsid into the field before onResume refreshes the
        // network.
        setConnectionState(ConnectionState.IDLE);

        return rootView;
    }

    @Override
    public void onPause() {
        focusInputTable();

        // Pairs with the registerReceiver call in onResume, so network callbacks stop while the
        // fragment is paused.
        getBaseActivity().unregisterReceiver(networkChangeReceiver);

        // Clearing the pending flag lets the next onResume ask again; dismissAllowingStateLoss
        // does not throw when the state has already been saved.
        if (permissionDialog != null) {
            permissionRequestPending = false;
            permissionDialog.dismissAllowingStateLoss();
            permissionDialog = null;
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);

        // permissions and results are parallel arrays; only the permissions returned update their
        // flags, and the others keep the values from the last check.
        for (int i = 0; i < results.length; i++) {
            boolean granted =  results[i] == PackageManager.PERMISSION_GRANTED;

            if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                fineLocationGranted = granted;
            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                coarseLocationGranted = granted;
            }
        }

        locationGranted = fineLocationGranted && coarseLocationGranted;
        // On a denial the flag stays true, so onNetworkChanged keeps skipping refreshes.
        if (locationGranted) permissionRequestPending = false;

        // Runs even after a denial; getWifiSsid then returns null and the hint shows the
        // disconnected placeholder.
        refreshSsid();
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().setTitle(getString(StringResources.deviceconnection_actionbar_title_step2));

        // Connectivity broadcasts reach onNetworkChanged through the receiver.
        getBaseActivity().registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        boolean requestingPermissions = false;
        // Below O_MR1 the SSID is read without any permission step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            requestingPermissions = checkLocationPermissions();
        }

        // When a request is open, the refresh happens later in onRequestPermissionsResult instead.
        if (!requestingPermissions) {
            // only getting the ssid here if permissions aren't being requested - otherwise we'll be doing
            // this within the onRequestPermissionResult overridden method than the system calls asynchronally
            // after we ask for permissions
            refreshSsid();
        }

        setConnectionState(ConnectionState.IDLE);

        ((FrogCamApplication) getBaseActivity().getApplication()).trackScreen(getScreenName(),
                getBaseActivity(), DeviceConnectionNetworkFragment.class.getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The entry is saved only when it differs from the connected network. For example, if the
        // phone is on "Home" and the user typed "Cam", it is saved; if the entry is "Home", it is
        // not saved.
        if (wlanSsid != null && currentSsid != null && !wlanSsid.equals(currentSsid)) {
            outState.putString("wlan_ssid", wlanSsid);
        }

        if (previousSsid != null) {
            outState.putString("previous_connected_wlan_ssid", previousSsid);
        }
    }

    @Override
    public String getScreenName() {
        return "Cam Connection - Network";
    }

    private void notifyWifiSettings(String action) {
        if (listener != null) {
            listener.onWifiSettingsRequested(action);
        }
    }
    //endregion

    //region Private Definitions

    /**
     Callback interface for Fragment communication.
     */
    public interface NetworkFragmentListener {
        void onSmartLinkRequested(DeviceConnectionNetworkFragment fragment);

        void onWifiSettingsRequested(String action);

        void onConnectRequested(String ssid, String password);
    }

    public enum ConnectionState {
        IDLE,
        EDITING,
        CONNECTING_API,
        CONNECTING_SMARTLINK;
    }

    //endregion

    //region Private Member Variables (Details)
    private TextWatcher ssidWatcher;
    //endregion

    //region Private Methods (Details)
    /**
     Sets the connection state.
     @param connectionState - the state the screen should show
     */
    public void setConnectionState(final ConnectionState connectionState) {
        // Each of the four states assigns a drawable, so it is set before the start call at the
        // end.
        AnimationDrawable animDrawable = null;

        // The field is rewritten from wlanSsid with the watcher detached, so the rewrite does not
        // feed back into wlanSsid.
        ssidInput.removeTextChangedListener(ssidWatcher);
        ssidInput.setText(wlanSsid);
        ssidInput.setHint(Strings.isNullOrEmpty(currentSsid) ?
                StringResources.deviceconnection_network_disconnected_placeholder : StringResources.deviceconnection_network_ssid_placeholder);
        ssidInput.addTextChangedListener(ssidWatcher);

        switch (connectionState) {
            case IDLE:
                layoutDeviceImage.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                inputTable.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
                titleView.setText(getText(StringResources.deviceconnection_network_credentials_title));
                // ledAnimation is the Wi-Fi icon's background and runs only in the two connecting
                // states.
                ledAnimation.stop();
                animDrawable = (AnimationDrawable) getResources().getDrawable(DrawableIds.deviceconnection_device_led_green_off_animated);

                break;

            case EDITING:
                layoutDeviceImage.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                inputTable.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
                titleView.setText(getText(StringResources.deviceconnection_network_credentials_title));
                ledAnimation.stop();
                animDrawable = (AnimationDrawable) getResources().getDrawable(DrawableIds.deviceconnection_device_led_green_off_animated);

                break;

            case CONNECTING_API:
                layoutDeviceImage.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                inputTable.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
                titleView.setText(getText(StringResources.deviceconnection_network_connecting));
                ledAnimation.start();
                animDrawable = (AnimationDrawable) getResources().getDrawable(DrawableIds.deviceconnection_device_led_green_off_animated);

                // Removing the focus listeners stops later focus changes from switching the screen
                // back to EDITING or IDLE; only onCreateView sets them again.
                ssidInput.setOnFocusChangeListener(null);
                passwordInput.setOnFocusChangeListener(null);
                break;

            case CONNECTING_SMARTLINK:
                layoutDeviceImage.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                inputTable.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
                titleView.setText(getText(StringResources.deviceconnection_network_connecting));
                ledAnimation.start();
                // SmartLink is the only state with the blue LED; nothing in this fragment selects
                // it, which only a caller of this public method can do.
                animDrawable =  (AnimationDrawable) getResources().getDrawable(DrawableIds.deviceconnection_device_led_blue_off_animated);
                break;
        }

        // Each call installs a new LED drawable and starts it.
        ledImage.setBackground(animDrawable);
        animDrawable.start();
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        // While permissions are being requested the refresh is left to onRequestPermissionsResult.
        if (!permissionRequestPending) {
            refreshSsid();
        }
    }

    /**
     Notify the activity that the Network Credentials should be sent to the device.
     @param ssid - SSID to connect the device to
     @param password - password to user for Wi-Fi authentication
     */
    private void notifyConnect(String ssid, String password) {
        // listener is only set in onAttach, so the check covers calls made before attachment.
        if (listener != null) {
            listener.onConnectRequested(ssid, password);
        }
    }
    //endregion
}
