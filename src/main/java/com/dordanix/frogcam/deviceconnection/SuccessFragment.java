/*
 * Final step of device connection: shows the connected device's name in an editable field and
 * offers two buttons, add another camera or go to the device list. The Device comes in through the
 * arguments set by newInstance, and every edit to the field is written to cameraName. Each button
 * hides the keyboard. If the name has changed and is valid, it goes to
 * SuccessListener.onDeviceNamed with the chosen NextAction; if the name is unchanged, onNextAction
 * is called. An invalid name shows an alert dialog and calls neither method.
 */
package com.dordanix.frogcam.deviceconnection;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import analytics.event.EventBuilder;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;

/**
 * Success fragment after successful device connection.
 */
public class SuccessFragment extends BaseFragment {

    /**
     * Tells the listener where to go next: start another connection or open the device list.
     */
    public enum NextAction {
        ADD_ANOTHER,
        DEVICE_LIST
    };

    /**
     * onDeviceNamed receives only names that differ from the display name and passed validateName.
     * onNextAction is used when the name still equals the device's display name.
     */
    public interface SuccessListener {
        public void onDeviceNamed(Device device, String deviceName, NextAction nextAction);
        public void onNextAction(NextAction nextAction);
    }

    /**
     * The keys are prefixed with the class name so they do not clash with other entries in the
     * same Bundle.
     */
    private static final String DEVICE_KEY = SuccessFragment.class.getCanonicalName() + ".device";
    private static final String CAMERA_NAME_KEY = SuccessFragment.class.getCanonicalName() + ".camera_name";

    private SuccessListener listener = null;
    private Device device;
    /**
     * Current text of the name field. It starts from the saved state or the device display name
     * and is updated on every edit.
     */
    private String cameraName = null;

    /**
     * Add another camera, call activity to progress when complete.
     */
    private void onAddAnother() {
        // Without a listener a tap does nothing, not even hide the keyboard.
        if (listener == null) {
            return;
        }
        //hide keyboard
        getBaseActivity().hideKeyboard();

        //change name and add
        if (isNameChanged(device, cameraName)) {
            // Example: display name Cam 1 changed to Garden passes validation and goes to
            // onDeviceNamed with ADD_ANOTHER. Changed to an empty string, it shows the empty-name
            // alert and no callback runs. Left as Cam 1, it goes to onNextAction.
            if (validateName(cameraName)) {
                listener.onDeviceNamed(device, cameraName, NextAction.ADD_ANOTHER);
            }
        }
        else {
            listener.onNextAction(NextAction.ADD_ANOTHER);
        }
    }

    /**
     * Continue to the device list, call activity to progress when complete.
     */
    private void onOverview() {
        if (listener == null) {
            return;
        }
        //hide keyboard
        getBaseActivity().hideKeyboard();

        //change name and continue to device list
        if (isNameChanged(device, cameraName)) {
            if (validateName(cameraName)) {
                // Same flow as onAddAnother, but the next action is DEVICE_LIST.
                listener.onDeviceNamed(device, cameraName, NextAction.DEVICE_LIST);
            }
        }
        else {
            listener.onNextAction(NextAction.DEVICE_LIST);
        }
    }

    /**
     * Validate camera name.
     * @param name device name
     * @return true if valid, false otherwise.
     */
    private boolean validateName(String name) {
        //display error dialogs
        if (name.length() == 0) {
            // Only the length is checked: 0 is rejected, 1 to 255 pass, and 256 or more is
            // rejected, so a name made only of spaces passes. Each failure shows a dialog through
            // getFragmentManager and returns false.
            AlertDialogFragment.newInstance(getString(StringResources.deviceconnection_success_name_empty_alert_title), getString(StringResources.deviceconnection_success_name_empty_alert_message)).show(getFragmentManager(), null);
            return false;
        } else if (name.length() > 255) {
            AlertDialogFragment.newInstance(getString(StringResources.deviceconnection_success_name_max_alert_title), getString(StringResources.deviceconnection_success_name_max_alert_message)).show(getFragmentManager(), null);
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The ClassCastException is logged and rethrown, so the host activity must implement
            // SuccessListener.
            listener = (SuccessListener) context;
        } catch (ClassCastException e) {
            Log.e(SuccessFragment.class.getCanonicalName(), context.toString() + " must implement " + SuccessListener.class.getCanonicalName());
            throw e;
        }
    }

    @Override
    public String getScreenName() {
        return "Cam Connection - Success";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Requires the arguments set by newInstance; if getArguments returned null, this line
        // would throw.
        device = (Device) args.getSerializable(DEVICE_KEY);

        // A name found under CAMERA_NAME_KEY in the saved state wins. The device's display name is
        // used only when no such name is found.
        if (savedInstanceState != null) {
            cameraName = savedInstanceState.getString(CAMERA_NAME_KEY);
        }
        if (cameraName == null) {
            cameraName = device.getDisplayName();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //inflate the layout
        View view = inflater.inflate(AppLayoutIds.deviceconnection_success_fragment, container, false);

        //set text
        TextView title = (TextView) view.findViewById(ViewIds.text_title);
        title.setText(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_success_title));
        TextView descr = (TextView) view.findViewById(ViewIds.text_description);
        descr.setText(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_success_description));

        //setup camera name
        EditText name = (com.dordanix.frogcam.base.EditText) view.findViewById(ViewIds.input_display_name);
        // The text is set before the watcher is added, so this initial fill does not pass through
        // afterTextChanged.
        name.setText(cameraName);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps cameraName equal to the field's text, so the button handlers read the
                // latest edit without querying the view.
                cameraName = s.toString();
            }
        });

        //add listeners
        final Button addAnother = (Button) view.findViewById(ViewIds.button_action_add_another);
        addAnother.setText(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_success_action_add_cam));
        addAnother.setOnClickListener((resultClicked) -> {
            // Each tap reports an event with the button's current label before the action runs.
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Connect", addAnother.getText().toString()));
            onAddAnother();
        });

        final Button overview = (Button) view.findViewById(ViewIds.button_action_overview);
        overview.setOnClickListener((resultClicked) -> {
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Continue", overview.getText().toString()));
            onOverview();
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().setTitle(getString(StringResources.deviceconnection_actionbar_title_step3));
        FrogCamApplication app = (FrogCamApplication) getBaseActivity().getApplication();
        app.trackScreen(getScreenName(), getBaseActivity(), SuccessFragment.class.getName());
    }

    /**
     * Return an instance of SuccessFragment.
     * @param device Device to name.
     */
    public static SuccessFragment newInstance(Device device) {
        SuccessFragment fragment = new SuccessFragment();
        Bundle args = new Bundle();
        // putSerializable requires the Device to be Serializable. onCreate reads it back under the
        // same key.
        args.putSerializable(DEVICE_KEY, device);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isNameChanged(Device device, String cameraName) {
        // Exact, case-sensitive comparison: Cam 1 and cam 1 count as different, so a change of
        // case alone goes through validateName and onDeviceNamed.
        return !device.getDisplayName().equals(cameraName);
    }
}
