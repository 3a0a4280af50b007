/*
 * Keeps the signed-in user's state in memory: account, device list, orders, subscriptions,
 * countries, push or deep-link parameters and a tag-manager container holder. refreshUserData
 * fetches the devices overview with the user token and reports analytics counts for device groups.
 * It then stores the devices sorted by DeviceComparator, along with orders and subscriptions, on
 * the main thread. Screens read and edit the cached arrays; the add and remove helpers build a
 * fresh array each time, while replaceDevice swaps an element in place. isSignedIn needs both a
 * container and a user id to be set.
 */
package com.dordanix.frogcam.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

import app.device.api.Country;
import app.device.api.DeviceKind;
import app.device.api.DeviceListener;
import app.drawable.FrogCamApplication;
import app.drawable.ShopConfig;
import app.drawable.StringResources;
import app.security.keystore.SecureTokenStore;
import app.user.Account;
import app.user.AccountObserver;
import app.user.User;
import app.user.UserProvider;
import app.arch.binding.campaign.UtmParameters;
import analytics.event.EventBuilder;
import analytics.event.EventDispatcher;

import io.reactivex.SingleObserver;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.common.base.Strings;
import com.dordanix.frogcam.base.api.data.Camera;
import com.dordanix.frogcam.base.api.data.DevicesOverview;
import com.dordanix.frogcam.base.api.data.Order;
import com.dordanix.frogcam.base.api.data.Subscription;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.dordanix.frogcam.base.api.data.device.CameraType;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.api.data.device.LicenseStatus;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.service.DeviceService;
import com.dordanix.frogcam.device.model.DeviceComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Keeps the current user's account, devices, orders and subscriptions in memory.
 */
public class UserSession implements ContainerHolder.ContainerAvailableListener, FrogCamApplication.Listener, DeviceListener, AccountObserver, UserProvider {

    /**
     * Tag-manager container holder. getApiClient unwraps its container, and setApiClient registers
     * this session as its listener.
     */
    private ContainerHolder apiClient;
    private AppConfiguration profile;
    private String userId;
    private UtmParameters settings;
    private Device[] devices;
    /**
     * Starts true so the first reader knows data must be loaded; refreshUserData clears it on
     * success.
     */
    private boolean devicesReloadNeeded = true;
    private Order[] packages;
    private Subscription[] shares;
    private Country[] countries;
    /**
     * Parameters taken from a push or deep-link intent. parseIntentParams replaces them only when
     * a device or event value was found.
     */
    private Map<String, String> eventParams;
    private DeviceComparator deviceSorter;
    private Account account;
    private ShopConfig logger;

    public UserSession() {
        logger = FrogCamApplication.getInstance().getShopConfig();
        deviceSorter = new DeviceComparator();
    }

    /**
     * Signed in means a holder whose container is non-null, plus a user id. A holder that returns
     * a null container counts as signed out.
     */
    public static final boolean isSignedIn() {
        UserSession session = UserSession.getInstance();
        return session.getApiClient() != null
                && session.getUserId() != null;
    }


    /**
     * The session lives on FrogCamApplication; this method creates nothing.
     */
    public static UserSession getInstance() {
        return FrogCamApplication.getUserSession();
    }

    @Override
    public boolean hasProfile() {
        return profile != null;
    }

    /**
     * Null until onAccountChanged has set an account.
     */
    @Override
    public User getUser() {
        if (getAccount() == null) {
            return null;
        }
        return getAccount().getUser();
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Matches by uuid and overwrites the first match inside the existing array, so its length and
     * order stay the same. Returns false when nothing is cached or no uuid matches.
     */
    public boolean replaceDevice(Device device) {
        if (device == null || devices == null) {
            return false;
        }
        for (int i = 0; i < devices.length; i++) {
            if (devices[i].getUuid().equals(device.getUuid())) {
                devices[i] = device;
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the device's uuid for the current user in the secure store, which getLastDevice later
     * reads back. A device without a uuid stores nothing.
     */
    public void trackDeviceSelected(Device device) {
        SecureTokenStore secureStore = FrogCamApplication.getSecureTokenStore();
        User user = getUser();
        if (device.getUuid() != null) {
            secureStore.setDeviceUuidForUser(user, device.getUuid());
        }
    }

    public UtmParameters getSettings() {
        return settings;
    }

    /**
     * Uses the user's country code, or the device locale's country when there is no user, and
     * matches it case-insensitively against the list from notifyDevices. Example: code "de"
     * matches an entry "DE". With no list yet, or no match, a new Germany entry is returned.
     */
    public Country getDefaultCountry() {
        User user = getUser();
        String countryCode;
        if (user != null) {
            countryCode = user.getCountryCode();
        } else {
            Locale country = Locale.getDefault();
            countryCode = country.getCountry();
        }

        if (countries != null) {
            for (Country countryItem : countries) {
                if (countryItem.getCode().toUpperCase().equals(countryCode.toUpperCase())) {
                    return countryItem;
                }
            }
        }
        return new Country("DE", FrogCamApplication.getAppContext().getString(StringResources.country_de), DeviceKind.HARDWARE);
    }

    /**
     * Returns null when no uuid was stored, no devices are cached, or the stored device is no
     * longer in the cached list.
     */
    public Device getLastDevice() {
        SecureTokenStore secureStore = FrogCamApplication.getSecureTokenStore();
        String deviceId = secureStore.getDeviceUuid();
        Device device = null;
        if (deviceId != null) {
            device = findDeviceById(deviceId);
        }
        return device;
    }

    public Map<String, String> getEventParams() {
        return eventParams;
    }

    public Device[] getDevices() {
        return devices;
    }

    public boolean isDevicesReloadNeeded() {
        return devicesReloadNeeded;
    }

    public Order[] getPackages() {
        return packages;
    }

    public Container getApiClient() {
        if (apiClient == null) {
            return null;
        } else {
            return apiClient.getContainer();
        }
    }

    public Subscription[] getShares() {
        return shares;
    }

    public void clearDevices() {
        devices = null;
    }

    /**
     * True only when the shop config enables social login and either a current Facebook access
     * token or a last Google sign-in account exists.
     */
    public boolean isLoggedInWithSocial(Context context) {
        boolean socialInLogin = logger.getSocialMediaLogin();
        if (!socialInLogin) {
            return false;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            return true;
        }

        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    /**
     * Removes the first device for which isSameDevice is true; a device with no match leaves the
     * array untouched.
     */
    public void removeDevice(Device device) {
        if (device == null || devices == null || devices.length < 1) {
            return;
        }
        List<Device> deviceList = new ArrayList<>(Arrays.asList(devices));
        for (Device item : deviceList) {
            if (item.isSameDevice(device)) {
                deviceList.remove(item);
                Device[] newDevices = new Device[devices.length - 1];
                devices = deviceList.toArray(newDevices);
                // Leaving the loop right after the removal stops the for-each from advancing over
                // a list it just changed, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Puts the device at index 0, and a null cache counts as empty. There is no check for an
     * existing entry, so a device already listed appears twice.
     */
    public void prependDevice(Device deviceToAdd) {
        if (deviceToAdd == null) {
            return;
        }
        if (devices == null) {
            devices = new Device[0];
        }
        Device[] newDevices = new Device[devices.length + 1];
        List<Device> deviceList = new ArrayList<>(Arrays.asList(devices));
        deviceList.add(0, deviceToAdd);
        devices = deviceList.toArray(newDevices);
    }

    /**
     * Pushes the new user id to the secure token store and the Crashlytics user identifier before
     * keeping the account; a null account passes null to both.
     */
    @Override
    public void onAccountChanged(Account account) {
        User user = null;
        if (account != null) {
            user = account.getUser();
        }
        SecureTokenStore tokenStore = FrogCamApplication.getSecureTokenStore();
        tokenStore.setUserIdFromUser(user);
        com.crashlytics.android.Crashlytics.setUserIdentifier(user != null ? user.getUuid() : null);
        this.account = account;
    }

    public String getUserId() {
        return userId;
    }

    public AppConfiguration getProfile() {
        return profile;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Groups every device for analytics, and one device can land in several groups: by license
     * status, owned or shared, camera type and recording subscription. It then reports the nine
     * groups and stores a sorted copy in the field.
     */
    private void sortDevices(final Device[] devices) {
        List<Device> notActivatedRetailDevices = new ArrayList<>();
        List<Device> ownDevices = new ArrayList<>();
        List<Device> sharedDevices = new ArrayList<>();
        List<Device> hardwareDevices = new ArrayList<>();
        List<Device> mobileDevices = new ArrayList<>();
        List<Device> webDevices = new ArrayList<>();
        List<Device> devicesWithSubscription = new ArrayList<>();
        List<Device> blockedDevices = new ArrayList<>();
        List<Device> allDevices = new ArrayList<>();
        for (Device device : devices) {
            CameraType cameraType2 = device.getCameraType();
            Camera camera2 = device.getCamera();

            allDevices.add(device);
            if (device.getLicenseStatus() == LicenseStatus.NEEDS_ACTIVATION) {
                notActivatedRetailDevices.add(device);
            }
            if (device.getLicenseStatus() == LicenseStatus.BLOCKED) {
                blockedDevices.add(device);
            }
            if (device.isOwned()) {
                ownDevices.add(device);
            } else {
                sharedDevices.add(device);
            }
            // A null type, or any value other than these three, adds the device to no type group.
            if (cameraType2 != null) {
                switch (cameraType2) {
                    case IPCAM:
                        hardwareDevices.add(device);
                        break;
                    case MOBILECAM:
                        mobileDevices.add(device);
                        break;
                    case WEBCAM:
                        webDevices.add(device);
                        break;
                }
            }
            // Counts only a positive day value; null or 0 days leaves the device out.
            if (camera2 != null && camera2.getRecordingSubscriptionInDays() != null) {
                if (camera2.getRecordingSubscriptionInDays() > 0) {
                    devicesWithSubscription.add(device);
                }
            }
        }
        EventDispatcher eventDispatcher = FrogCamApplication.getInstance().getEventDispatcher();
        EventBuilder eventBuilder = new EventBuilder();
        eventDispatcher.report(eventBuilder.eventForAllDevices(allDevices));
        eventDispatcher.report(eventBuilder.eventForNotActivatedRetailDevices(notActivatedRetailDevices));
        eventDispatcher.report(eventBuilder.eventForBlockedDevices(blockedDevices));
        eventDispatcher.report(eventBuilder.eventForOwnDevices(ownDevices));
        eventDispatcher.report(eventBuilder.eventForSharedDevices(sharedDevices));
        eventDispatcher.report(eventBuilder.eventForHardwareDevices(hardwareDevices));
        eventDispatcher.report(eventBuilder.eventForMobileDevices(mobileDevices));
        eventDispatcher.report(eventBuilder.eventForWebDevices(webDevices));
        eventDispatcher.report(eventBuilder.eventForDevicesWithSubscription(devicesWithSubscription));

        // The parameter shadows the field, so this.devices is needed to store the result.
        this.devices = sortedCopy(devices, deviceSorter);
    }

    public void setDevicesReloadNeeded(boolean devicesReloadNeeded) {
        this.devicesReloadNeeded = devicesReloadNeeded;
    }

    /**
     * Returns null for null input. Otherwise it sorts a list copy, so the input array keeps its
     * order.
     */
    private Device[] sortedCopy(Device[] elements, Comparator<Device> ordering) {
        if (elements == null) {
            return null;
        }
        List<Device> deviceList = new ArrayList<>(Arrays.asList(elements));
        Device[] newDevices = new Device[elements.length];
        Collections.sort(deviceList, ordering);
        newDevices = deviceList.toArray(newDevices);
        return newDevices;
    }

    /**
     * Fetches the devices overview with the user token and handles the reply on the main thread.
     * On success it clears the reload flag, turns the lists into arrays and stores them, then
     * passes the full response to the callback. On error only the callback is told, and cached
     * data stays as it was. The callback may be null.
     */
    public void refreshUserData(final SingleObserver<DevicesOverview> callback) {
        new ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService.class).getDevicesOverview()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    setDevicesReloadNeeded(false);
                    Device[] devices = new Device[response.getDevices().size()];
                    response.getDevices().toArray(devices);
                    Order[] packages = new Order[response.getOrders().size()];
                    response.getOrders().toArray(packages);
                    Subscription[] shares = new Subscription[response.getSubscriptions().size()];
                    response.getSubscriptions().toArray(shares);

                    // Devices are stored before the callback runs, so the callback can read the
                    // new sorted list through getDevices.
                    sortDevices(devices);
                    savePackages(packages);
                    saveShares(shares);
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }, throwable -> {
                    if (callback != null) {
                        callback.onError(throwable);
                    }
                });
    }

    /**
     * Same as prependDevice, but adds the device at the end.
     */
    public void appendDevice(Device deviceToAdd) {
        if (deviceToAdd == null) {
            return;
        }
        if (devices == null) {
            devices = new Device[0];
        }
        Device[] newDevices = new Device[devices.length + 1];
        List<Device> deviceList = new ArrayList<>(Arrays.asList(devices));
        deviceList.add(deviceToAdd);
        devices = deviceList.toArray(newDevices);
    }

    /**
     * Linear search by uuid; returns null for a null id, no cache or no match.
     */
    public Device findDeviceById(String id) {
        if (id == null) {
            return null;
        }
        if (devices == null) {
            return null;
        }
        for (Device device : devices) {
            if (device.getUuid().equals(id)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Shared devices count only when includeSharedDevices is true. Example: a single shared IPCAM
     * gives false when passed false and true when passed true.
     */
    public boolean hasDeviceOfType(CameraType deviceType, boolean includeSharedDevices) {
        if (devices == null) {
            return false;
        }
        for (Device device : devices) {
            if ((device.isOwned() || includeSharedDevices) && device.getCameraType() == deviceType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts owned and shared devices alike.
     */
    public int countDevicesOfType(CameraType deviceType) {
        if (devices == null) {
            return 0;
        }
        int count = 0;
        for (Device device : devices) {
            if (device.getCameraType() == deviceType) {
                count++;
            }
        }
        return count;
    }

    /**
     * Stores the country list that getDefaultCountry searches.
     */
    @Override
    public void notifyDevices(Country[] countries) {
        this.countries = countries;
    }

    /**
     * Reports outstanding orders to analytics, then keeps the array for getPackages.
     */
    private void savePackages(Order[] packages) {
        EventDispatcher eventDispatcher = FrogCamApplication.getInstance().getEventDispatcher();
        EventBuilder eventBuilder = new EventBuilder();
        eventDispatcher.report(eventBuilder.eventForOutstandingOrders(packages));
        this.packages = packages;
    }

    private void saveShares(Subscription[] shares) {
        EventDispatcher eventDispatcher = FrogCamApplication.getInstance().getEventDispatcher();
        EventBuilder eventBuilder = new EventBuilder();
        eventDispatcher.report(eventBuilder.eventForUnassignedSubscriptions(shares));
        this.shares = shares;
    }

    /**
     * Removes the first entry equal to share, as judged by equals.
     */
    public void removeShare(Subscription share) {
        if (share == null || shares == null || shares.length < 1) {
            return;
        }
        Subscription[] sharesArray = new Subscription[shares.length - 1];
        List<Subscription> sharesList = new ArrayList<>(Arrays.asList(shares));
        sharesList.remove(share);
        shares = sharesList.toArray(sharesArray);
    }

    public void setEventParams(Map<String, String> eventParams) {
        this.eventParams = eventParams;
    }

    /**
     * When the intent has data, reads device and event ids from the deep-link URI; otherwise reads
     * them from push extras, which also carry an action and trigger an analytics tap event.
     * Example: the path /app/liveview/abc/recordings matches the pattern, and segment 2 gives
     * device abc with no event. Action defaults to "event", and a URI never sets it.
     */
    public Map<String, String> parseIntentParams(Intent intent) {
        Uri data = intent.getData();
        String device = null;
        String event = null;
        String action = null;
        Map<String, String> params = new HashMap<>();
        EventDispatcher eventDispatcher = FrogCamApplication.getInstance().getEventDispatcher();
        EventBuilder eventBuilder = new EventBuilder();
        if (data != null) {
            if (Pattern.matches("/.+/liveview/.+/recordings", data.getPath())) {
                device = data.getPathSegments().get(2);
            } else {
                device = data.getQueryParameter("device");
                event = data.getQueryParameter("event");
            }
        } else {
            device = intent.getStringExtra("device");
            event = intent.getStringExtra("event");
            action = intent.getStringExtra("action");
            if ("event".equals(action)) {
                eventDispatcher.report(eventBuilder.eventForButtonTapEvent("Push View Event", null));
            } else if ("live".equals(action)) {
                eventDispatcher.report(eventBuilder.eventForButtonTapEvent("Push View Live", null));
            } else {
                eventDispatcher.report(eventBuilder.eventForButtonTapEvent("Push View Default", null));
            }
        }
        if (!Strings.isNullOrEmpty(device)) {
            params.put("device", device);
        }
        if (!Strings.isNullOrEmpty(event)) {
            params.put("event", event);
        }
        params.put("action", Strings.isNullOrEmpty(action) ? "event" : action);
        // The action key is always present, so a size above one means a device or event was found;
        // only then do these params replace eventParams.
        if (params.size() > 1) {
            this.eventParams = params;
        }
        return params;
    }

    /**
     * Detaches this session from the previous holder, so the old one stops calling back into this
     * session, then registers on the new one.
     */
    public void setApiClient(ContainerHolder apiClient) {
        if (this.apiClient != null) {
            this.apiClient.setContainerAvailableListener(null);
        }
        this.apiClient = apiClient;
        this.apiClient.setContainerAvailableListener(this);
        this.apiClient.getContainer();
    }

    public void setProfile(AppConfiguration profile) {
        this.profile = profile;
    }

    public void setSettings(UtmParameters settings) {
        this.settings = settings;
    }

    @Override
    public void onContainerAvailable(ContainerHolder client, String str) {

    }
}
