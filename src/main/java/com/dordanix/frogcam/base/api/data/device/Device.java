package com.dordanix.frogcam.base.api.data.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordanix.frogcam.base.api.data.Camera;
import com.dordanix.frogcam.base.api.data.device.configuration.DeviceConfiguration;
import com.dordanix.frogcam.base.api.data.weekday.TimeScheduleList;
import com.dordanix.frogcam.base.utilities.image.ImageElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.device.streams.DeviceRegistration;
import app.stream.StreamUrls;
import io.reactivex.disposables.Disposable;

/**
 * A camera of the user (or shared with the user) as the backend describes it. The unread event count and
 * the date of the last seen event are kept on the phone, per device.
 */
public class Device implements Serializable {

    /** The device that registers this phone as a camera. */
    public static final Registry registry = new Registry();

    private static final String EVENTS_PREFS = "device_events";

    @SerializedName("uuid")
    private String uuid;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("cameraType")
    private CameraType cameraType;
    @SerializedName("deviceModel")
    private DeviceModel model;
    @SerializedName("status")
    private DeviceStatus status;
    @SerializedName("licenseStatus")
    private LicenseStatus licenseStatus;
    @SerializedName("owned")
    private boolean owned;
    @SerializedName("camera")
    private Camera camera;
    @SerializedName("configuration")
    private DeviceConfiguration configuration;
    @SerializedName("scheduleEnabled")
    private Boolean scheduleEnabled;
    @SerializedName("timeSchedules")
    private TimeScheduleList timeSchedules;

    private transient ImageElement previewImage;

    public Device() {
    }

    public Device(String uuid, String displayName) {
        this.uuid = uuid;
        this.displayName = displayName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public DeviceModel getModel() {
        return model;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public void setStatus(DeviceStatus status) {
        this.status = status;
    }

    public boolean isOnline() {
        return status == DeviceStatus.ONLINE || status == DeviceStatus.PUBLISHING;
    }

    public LicenseStatus getLicenseStatus() {
        return licenseStatus;
    }

    /** Owned by the user, not shared with the user. */
    public boolean isOwned() {
        return owned;
    }

    /** Its subscription can be managed: an owned device with an active licence. */
    public boolean isManageable() {
        return owned && licenseStatus == LicenseStatus.ACTIVE;
    }

    public boolean isRemovable() {
        return owned;
    }

    public boolean canEditSettings() {
        return owned && licenseStatus != LicenseStatus.BLOCKED && licenseStatus != LicenseStatus.TERMINATED;
    }

    public boolean isSameDevice(Device other) {
        return other != null && uuid != null && uuid.equals(other.uuid);
    }

    public Camera getCamera() {
        return camera;
    }

    public DeviceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(DeviceConfiguration configuration) {
        this.configuration = configuration;
    }

    public Boolean getScheduleEnabled() {
        return scheduleEnabled;
    }

    public void setScheduleEnabled(Boolean scheduleEnabled) {
        this.scheduleEnabled = scheduleEnabled;
    }

    public TimeScheduleList getTimeSchedules() {
        return timeSchedules;
    }

    public void setTimeSchedules(TimeScheduleList timeSchedules) {
        this.timeSchedules = timeSchedules;
    }

    public ImageElement getPreviewImage() {
        if (previewImage == null) previewImage = new ImageElement();
        return previewImage;
    }

    /** Takes the preview image of the stream urls. */
    public void setStreamUrls(StreamUrls streamUrls) {
        getPreviewImage().setUrl(streamUrls.getPreviewUrl());
    }

    public int getUnreadEventCount(Context context) {
        return prefs(context).getInt(uuid + ".unread", 0);
    }

    public void setUnreadEventCount(int count, Context context) {
        prefs(context).edit().putInt(uuid + ".unread", count).apply();
    }

    public Date getLastEventDate(Context context) {
        long time = prefs(context).getLong(uuid + ".lastEvent", -1L);
        return time < 0 ? null : new Date(time);
    }

    public void setLastEventDate(Date date, Context context) {
        prefs(context).edit().putLong(uuid + ".lastEvent", date.getTime()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(EVENTS_PREFS, Context.MODE_PRIVATE);
    }

    public interface Callback {
        void onDeviceLoaded(Device device);

        void onDeviceFailed(Throwable throwable);
    }

    /**
     * Registers this phone as a camera once and keeps the device; {@link #clear()} forgets it (after the
     * device was removed), so the next {@link #register(Callback)} registers again.
     */
    public static class Registry {

        private DeviceRegistration registration;
        private Device device;
        private Disposable pending;
        private final List<Callback> waiting = new ArrayList<>();

        /** Sets how the device is created on the backend. */
        public synchronized void setRegistration(DeviceRegistration registration) {
            this.registration = registration;
        }

        public synchronized void register(Callback callback) {
            if (device != null) {
                callback.onDeviceLoaded(device);
                return;
            }
            if (registration == null) {
                callback.onDeviceFailed(new IllegalStateException("No device registration"));
                return;
            }
            waiting.add(callback);
            if (waiting.size() > 1) return;
            pending = registration.register().subscribe(registered -> {
                List<Callback> callbacks;
                synchronized (this) {
                    device = registered;
                    callbacks = takeWaiting();
                }
                for (Callback waiter : callbacks) waiter.onDeviceLoaded(registered);
            }, throwable -> {
                for (Callback waiter : takeWaiting()) waiter.onDeviceFailed(throwable);
            });
        }

        private synchronized List<Callback> takeWaiting() {
            List<Callback> callbacks = new ArrayList<>(waiting);
            waiting.clear();
            return callbacks;
        }

        public synchronized void clear() {
            if (pending != null) pending.dispose();
            pending = null;
            waiting.clear();
            device = null;
        }
    }

    /** Whether the backend has taken the phone's last change of this device (the recorder pushes it). */
    private boolean synced;

    public boolean isModified() {
        return !synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
