/*
 * Turns an API notification configuration into editable child settings and back. Every child
 * except the time schedules is created only when its API field is non-null, so absent fields stay
 * null and are skipped by isEnabled, setChanged and toSettings. The schedules child falls back to
 * an empty list. isEnabled reports whether any present child has been edited, and toSettings
 * writes the current child values into a new API object.
 */
package device.settings.group;

import app.camera.motion.EnabledEventTypesSetting;
import app.camera.settings.NotificationGapSetting;
import app.model.setting.AbstractBooleanSetting;
import device.settings.flag.NotificationEnabledSetting;
import device.settings.flag.NotificationTimeScheduleEnabledSetting;

/**
 * Model Setting wraping the NotificationConfiguration API setting class
 *
 */
public class NotificationConfiguration extends AbstractBooleanSetting {

    /**
     * Each of these may be null after construction; callers of the getters must allow for that.
     */
    private NotificationEnabledSetting enabled = null;
    private EnabledEventTypesSetting action = null;
    private NotificationGapSetting interval = null;
    private NotificationTimeScheduleEnabledSetting timeScheduleEnabled = null;
    private TimeSchedules timeSchedules = null;

    public NotificationConfiguration(com.dordanix.frogcam.base.api.data.device.notification.NotificationConfiguration settings) {
        // No value of its own; the configuration lives in the children.
        super(null);

        if(settings.getEnabled() != null)
            enabled = new NotificationEnabledSetting(settings.getEnabled());

        if(settings.getEnabledEventTypes() != null)
            action = new EnabledEventTypesSetting(settings.getEnabledEventTypes());

        // The gap is read as minutes, and toSettings writes it back from the selected minutes.
        if(settings.getGapInMin() != null)
            interval = new NotificationGapSetting(settings.getGapInMin());

        if(settings.getTimeScheduleEnabled() != null)
            timeScheduleEnabled = new NotificationTimeScheduleEnabledSetting(settings.getTimeScheduleEnabled());

        // A missing schedule list becomes an empty TimeSchedules, so toSettings sends a schedule
        // list unless the field is later replaced with null.
        if(settings.getTimeSchedules() != null)
            timeSchedules = new TimeSchedules(settings.getTimeSchedules());
        else
            timeSchedules = new TimeSchedules();
    }

    @Override
    public boolean isEnabled() {
        // True if any of the present child settings has changed
        boolean enabled = false;
        // Null children are skipped rather than counted, e.g. a configuration with only the
        // enabled flag depends on that flag alone.
        if (this.enabled != null)
            enabled = enabled || this.enabled.isChanged();
        if (action != null)
            enabled = enabled || action.isChanged();
        if (interval != null)
            enabled = enabled || interval.isChanged();
        if (timeScheduleEnabled != null)
            enabled = enabled || timeScheduleEnabled.isChanged();
        if(timeSchedules != null)
            enabled = enabled || timeSchedules.isChanged();

        return enabled;
    }

    @Override
    public String getKey() {
        return "notificationConfiguration";
    }

    public NotificationEnabledSetting getEnabledFlag() {
        return enabled;
    }

    public EnabledEventTypesSetting getAction() {
        return action;
    }

    public NotificationGapSetting getInterval() {
        return interval;
    }

    public com.dordanix.frogcam.base.api.data.device.notification.NotificationConfiguration toSettings() {
        // A fresh API object is filled on each call; fields of absent children are left unset.
        com.dordanix.frogcam.base.api.data.device.notification.NotificationConfiguration settings = new com.dordanix.frogcam.base.api.data.device.notification.NotificationConfiguration();
        if (enabled != null)
            settings.setEnabled(enabled.getValue());

        if (action != null)
            settings.setEnabledEventTypes(action.getApiEventTypes());
        if(interval != null)
            settings.setGapInMin(interval.getSelectedMinutes());

        if (timeScheduleEnabled != null)
            settings.setTimeScheduleEnabled(timeScheduleEnabled.getValue());

        if (timeSchedules != null)
            settings.setTimeSchedules(timeSchedules.toData());

        return settings;
    }

    public NotificationTimeScheduleEnabledSetting getTimeScheduleEnabled() {
        return timeScheduleEnabled;
    }

    public TimeSchedules getTimeSchedules() {
        return timeSchedules;
    }

    /**
     * Setters swap in a child without touching change flags, so isEnabled then reflects the new
     * child's own flag.
     */
    public void setAction(EnabledEventTypesSetting action) {
        this.action = action;
    }

    public void setInterval(NotificationGapSetting interval) {
        this.interval = interval;
    }

    public void setTimeScheduleEnabled(NotificationTimeScheduleEnabledSetting timeScheduleEnabled) {
        this.timeScheduleEnabled = timeScheduleEnabled;
    }

    public void setTimeSchedules(TimeSchedules timeSchedules) {
        this.timeSchedules = timeSchedules;
    }

    public void setEnabledFlag(NotificationEnabledSetting enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setChanged(boolean changed) {
        // The reset reaches every present child, including each schedule inside the schedules
        // list.
        this.changed = changed;

        if(enabled != null)
            enabled.setChanged(changed);

        if(action != null)
            action.setChanged(changed);

        if(interval != null)
            interval.setChanged(changed);

        if(timeScheduleEnabled != null)
            timeScheduleEnabled.setChanged(changed);

        if(timeSchedules != null)
            timeSchedules.setChanged(changed);
    }
}
