/*
 * Hosts the recorder screen in a drawer activity and switches to device settings when a device is
 * chosen. RecordFragment and DeviceSettingsFragment call back through the implemented interfaces.
 * Leaving the recorder or changing a device replaces this activity with DevicesActivity. Saving or
 * failing to save settings steps back toward the recorder.
 */
package com.dordanix.frogcam.streaming;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.devicesettings.BaseSettingsFragment;
import app.devicesettings.DeviceSettingsFragment;
import app.drawable.AnimIds;
import app.drawable.ViewIds;
import app.menu.NavigationDrawerActivity;

import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.device.DevicesActivity;

public class RecordActivity extends NavigationDrawerActivity implements
        RecordFragment.RecordHost,
        DeviceSettingsFragment.DeviceSettingsCallback,
        BaseSettingsFragment.OnFragmentRestoredListener {

    /**
     * Finishes after starting DevicesActivity, so back from the device list does not return here;
     * the fade pair replaces the default transition.
     */
    private void navigateToDevices() {
        startActivity(new Intent(this, DevicesActivity.class));
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
        finish();
    }

    private void showRecordFragment() {
        RecordFragment fragment = new RecordFragment();
        replaceFragment(ViewIds.content_container, fragment, RecordFragment.FRAGMENT_TAG);
    }

    @Override
    public void onRecorderLeave() {
        navigateToDevices();
    }

    @Override
    public void onDeviceSaved(Device device, boolean forDelivery) {
        // Saving for delivery keeps the settings screen open; any other save steps back.
        if (!forDelivery) {
            navigateBack();
        }
    }

    @Override
    public void onDeviceSelected(Device device) {
        // The home button is enabled before the settings screen for the chosen device is pushed,
        // so that screen can be left.
        DeviceSettingsFragment fragment = DeviceSettingsFragment.newInstance(device, true);
        setHomeButtonEnabled(true);
        pushFragment(ViewIds.content_container, fragment, DeviceSettingsFragment.FRAGMENT_TAG);
    }

    @Override
    public void onDeviceSaveFailed(Device device) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The recorder is found by the tag showRecordFragment used, and is told of the failure
        // before the settings screen is left; if it is absent, only the back step happens.
        RecordFragment frag = (RecordFragment) fragmentManager.findFragmentByTag(RecordFragment.FRAGMENT_TAG);
        if (frag != null) {
            frag.onDeviceSaveFailed(device);
        }

        navigateBack();
    }

    @Override
    public MenuSection getDefaultSection() {
        return MenuSection.Recorder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ensureLoggedIn()) {
            return;
        }

        // On recreation the fragment manager restores the existing fragments, so a new
        // RecordFragment is added only on first start.
        if (savedInstanceState == null) {
            showRecordFragment();
        }
    }

    @Override
    public void onDeviceChanged(Device device) {
        navigateToDevices();
    }

    @Override
    public void onFragmentRestored(Fragment rootFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Every DeviceSettingsFragment present applies its changes with true before the stack is
        // popped to the settings tag.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DeviceSettingsFragment) {
                ((DeviceSettingsFragment) fragment).applyChanges(true);
            }
        }
        popToFragment(DeviceSettingsFragment.FRAGMENT_TAG);
    }
}
