package com.dordanix.frogcam.device;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.devicesettings.BaseSettingsFragment;
import app.devicesettings.DeviceSettingsFragment;
import app.drawable.AnimIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.menu.NavigationDrawerActivity;
import app.prinotor.DeviceSummary;
import app.prinotor.PrinoTorFragment;

import com.dordanix.frogcam.R;
import com.dordanix.frogcam.base.InAppRatingFlow;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.WebViewActivity;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.dordanix.frogcam.base.api.data.config.HelpConfiguration;
import com.dordanix.frogcam.base.api.data.config.HelpType;
import com.dordanix.frogcam.base.api.data.device.CameraType;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.api.data.device.DeviceStatus;
import com.dordanix.frogcam.base.utilities.ZendeskHelper;
import com.dordanix.frogcam.base.webroute.CheckoutRoutes;
import com.dordanix.frogcam.base.webroute.WebRouteActivity;
import com.dordanix.frogcam.cameraactivities.CameraActivitiesActivity;
import com.dordanix.frogcam.device.camerasetup.CameraSetupStep;
import com.dordanix.frogcam.device.camerasetup.ListItem;
import com.dordanix.frogcam.device.poll.DeviceTask;
import com.dordanix.frogcam.deviceconnection.DeviceConnectionActivity;
import com.dordanix.frogcam.player.PlayerElement;
import com.dordanix.frogcam.player.PlayerFragment2;
import com.dordanix.frogcam.streaming.RecordActivity;

import java.util.ArrayList;

/**
 * The user's cameras: the main screen. Lists the devices of the session with {@link DeviceListAdapter}
 * and opens live view, events, settings, recording, checkout and the shop from the rows.
 */
public class DevicesActivity extends NavigationDrawerActivity implements
        DeviceListAdapter.DeviceActionListener, DeviceListAdapter.StatusListener, DeviceListAdapter.LoadListener,
        DeviceListAdapter.PlaceholderClickListener, DeviceListAdapter.SubscriptionListener,
        DeviceSettingsFragment.DeviceSettingsCallback, BaseSettingsFragment.OnFragmentRestoredListener,
        PlayerFragment2.PlayerCallbacks, PrinoTorFragment.PrinoTorListener {

    public static final String EXTRA_DEVICE_UUID = DevicesActivity.class.getCanonicalName() + ".device_uuid";

    private DeviceListAdapter adapter;

    @Override
    public MenuSection getDefaultSection() {
        return MenuSection.Devices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ensureLoggedIn()) {
            return;
        }
        getLayoutInflater().inflate(R.layout.devices_activity, findViewById(ViewIds.content_container), true);

        adapter = new DeviceListAdapter(this, FrogCamApplication.getInstance().getBilling());
        adapter.setActionListener(this);
        adapter.setStatusListener(this);
        adapter.setLoadListener(this);
        adapter.setPlaceholderListener(this);
        adapter.setSubscriptionListener(this);

        ListView list = (ListView) findViewById(ViewIds.device_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Object item = adapter.getItem(position);
            if (item instanceof DeviceTask) {
                showLive(((DeviceTask) item).getData());
            }
        });

        // no cameras and an instructional video: the adapter gives no rows, the instructions show instead
        AppConfiguration configuration = UserSession.getInstance().getProfile();
        if (configuration.getInstructionalVideoUrl() != null) {
            list.setEmptyView(findViewById(ViewIds.empty_list_view));
        }
        findViewById(ViewIds.instruction_video).setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_VIEW, Uri.parse(configuration.getInstructionalVideoUrl())), getString(StringResources.devices_instruction_video_open_with))));
        findViewById(ViewIds.instruction_help_button).setOnClickListener(v -> showHelp(configuration));
        findViewById(ViewIds.instruction_use_button).setOnClickListener(v -> open(RecordActivity.class));

        String deviceUuid = getIntent().getStringExtra(EXTRA_DEVICE_UUID);
        Device device = deviceUuid == null ? null : UserSession.getInstance().findDeviceById(deviceUuid);
        if (savedInstanceState == null && device != null) {
            showLive(device);
        } else if (savedInstanceState == null && UserSession.getInstance().getUser() != null) {
            // the in-app rating prompt, once enough starts are counted
            new InAppRatingFlow(this, UserSession.getInstance().getUser(), "2.19.0").startupRatingFlow(getSupportFragmentManager(),
                    SkinStringResolver.getInstance(), new ZendeskHelper(UserSession.getInstance().getProfile(), getApplicationContext()),
                    Uri.parse("market://details?id=" + getPackageName()), null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.reloadDevices();
            adapter.subscribeToAccount();
        }
    }

    @Override
    protected void onPause() {
        if (adapter != null) {
            adapter.invalidateDevices();
        }
        super.onPause();
    }

    /** Opens the live player on the given camera, paging through all cameras of the user. */
    private void showLive(Device device) {
        ArrayList<PlayerElement> elements = new ArrayList<>();
        int index = 0;
        Device[] devices = UserSession.getInstance().getDevices();
        for (Device d : devices != null ? devices : new Device[] { device }) {
            if (d.isSameDevice(device)) {
                index = elements.size();
            }
            elements.add(new PlayerElement(null, d.getDisplayName(), null, d.getDisplayName(), d.getUuid(), null, null));
        }
        PlayerFragment2 fragment = PlayerFragment2.newInstance(getSupportFragmentManager(), 1, elements, index);
        pushFragment(ViewIds.content_container, fragment);
    }

    private void showDeviceSettings(Device device) {
        DeviceSettingsFragment fragment = DeviceSettingsFragment.newInstance(device, true);
        setHomeButtonEnabled(true);
        pushFragment(ViewIds.content_container, fragment, DeviceSettingsFragment.FRAGMENT_TAG);
    }

    /** The configuration's help: its web page in the app, else the Zendesk help centre. */
    private void showHelp(AppConfiguration configuration) {
        HelpConfiguration help = configuration.getHelpConfig();
        if (help != null && help.getType() == HelpType.WEB) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extra_url", help.getUrl());
            intent.putExtra("extra_screen_name", "Help");
            startActivity(intent);
        } else {
            new ZendeskHelper(configuration, getApplicationContext()).startHelpCenter(UserSession.getInstance().getUser());
        }
    }

    private void open(Class<?> activity) {
        startActivity(new Intent(this, activity));
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
    }

    //region DeviceListAdapter callbacks

    @Override
    public void onAlertsClick(DeviceTask task) {
        Intent intent = new Intent(this, CameraActivitiesActivity.class);
        intent.putExtra(CameraActivitiesActivity.EXTRA_DEVICE_UUID, task.getData().getUuid());
        startActivity(intent);
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
        finish();
    }

    @Override
    public void onSettingsClick(DeviceTask task) {
        showDeviceSettings(task.getData());
    }

    @Override
    public void onRecordClick(DeviceTask task) {
        // this phone records only while its recorder screen runs
        if (task.getData().isSameDevice(UserSession.getInstance().getLastDevice())) {
            open(RecordActivity.class);
        }
    }

    @Override
    public void onBlockedActionClick(DeviceTask task) {
        Intent intent = new Intent(this, WebRouteActivity.class);
        intent.putExtra(WebRouteActivity.EXTRA_ROUTE, CheckoutRoutes.forInactiveDevice(getBaseContext(), task.getData().getUuid()));
        intent.putExtra(WebRouteActivity.EXTRA_SCREEN_NAME, "Shop - Checkout Inactive Device");
        startActivity(intent);
    }

    @Override
    public void onStorageUpgrade(DeviceTask task) {
        open(FrogCamApplication.getInstance().getShopConfig().getShopActivity());
    }

    @Override
    public void onPlaceholderClick(ListItem placeholder) {
        if (placeholder.action == CameraSetupStep.BUY_CAM || placeholder.action == CameraSetupStep.BUY_ANOTHER_CAM) {
            open(FrogCamApplication.getInstance().getShopConfig().getShopActivity());
        } else if (placeholder.action == CameraSetupStep.CONNECT_CAM || placeholder.action == CameraSetupStep.CONNECT_CAM_POS) {
            open(DeviceConnectionActivity.class);
        } else if (placeholder.source == CameraType.MOBILECAM) {
            open(RecordActivity.class);
        } else if (placeholder.label != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(placeholder.label)));
        }
    }

    @Override
    public void onSubscriptionClick(DeviceSummary summary) {
        pushFragment(ViewIds.content_container, PrinoTorFragment.newInstance(summary.subscription));
    }

    @Override
    public void onStatusChanged(DeviceTask task, DeviceStatus status) {
        // the adapter shows the new status in the task's row
    }

    @Override
    public void onAuthRequired() {
        restartSession();
    }

    @Override
    public void onLoaded() {
        hideProgress(false);
    }

    @Override
    public void onError(Exception exception) {
        hideProgress(false);
        Toast.makeText(this, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    //endregion

    //region DeviceSettingsFragment / PrinoTorFragment / PlayerFragment2 callbacks

    @Override
    public void onDeviceSaved(Device device, boolean navigateBack) {
        // true: the back press that asked goes back itself (BaseActivity.onBackPressed), as RecordActivity takes it
        if (!navigateBack) {
            navigateBack();
        }
        adapter.reloadDevices();
    }

    @Override
    public void onDeviceSaveFailed(Device device) {
        // the settings screen ends every save here, with the saved device (the session has it, as RecordActivity takes it)
        navigateBack();
        adapter.reloadDevices();
    }

    @Override
    public void onDeviceChanged(Device device) {
        navigateBack();
        adapter.subscribeToAccount();
    }

    @Override
    public void onFragmentRestored(Fragment rootFragment) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceSettingsFragment) {
                ((DeviceSettingsFragment) fragment).applyChanges(true);
            }
        }
        popToFragment(DeviceSettingsFragment.FRAGMENT_TAG);
    }

    @Override
    public void onAssigned() {
        navigateBack();
        adapter.subscribeToAccount();
    }

    @Override
    public void onRetry() {
        adapter.subscribeToAccount();
    }

    @Override
    public void onNoDevices() {
        navigateBack();
        open(DeviceConnectionActivity.class);
    }

    @Override
    public void onSettingsRequested(Device device) {
        showDeviceSettings(device);
    }

    @Override
    public void onPlayerClosed() {
        navigateBack();
    }

    @Override
    public void onClipSelected(String deviceId) {
        Intent intent = new Intent(this, CameraActivitiesActivity.class);
        intent.putExtra(CameraActivitiesActivity.EXTRA_DEVICE_UUID, deviceId);
        startActivity(intent);
    }

    @Override
    public void onPlayerResumed() {
    }

    @Override
    public void onClipDeleted(String clipId) {
    }

    //endregion
}
