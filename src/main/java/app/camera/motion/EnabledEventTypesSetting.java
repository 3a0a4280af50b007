/*
 * Holds a multi-choice notification setting over three detection types, MOTION, NOISE and OFFLINE,
 * and converts between an API list of NotificationEventType values and a DetectionType array.
 * toOptions maps and deduplicates the incoming list. toApiList maps a selection back one to one,
 * and getApiEventTypes applies it to getSelectedEventTypes. onSelected and onDeselected copy the
 * current selection, change the copy and store a new array through setSelected. getSummary builds
 * display text from the same label lookup that fills optionLabelIds.
 */
package app.camera.motion;

import android.content.Context;

import app.drawable.StringResources;
import app.model.setting.EnumArraySetting;
import com.dordanix.frogcam.base.api.data.device.notification.NotificationEventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EnabledEventTypesSetting extends EnumArraySetting {

    /**
     * Offered choices, in the order optionLabelIds repeats for its labels.
     */
    private static final Enum[] options = new Enum[] {
            DetectionType.MOTION,
            DetectionType.NOISE,
            DetectionType.OFFLINE
    };
    private static final int[] optionLabelIds = new int[] {
            getLabelResId(DetectionType.MOTION),
            getLabelResId(DetectionType.NOISE),
            getLabelResId(DetectionType.OFFLINE)
    };

    public EnabledEventTypesSetting(List<NotificationEventType> apiEventTypes) {
        super(toOptions(apiEventTypes));
    }

    protected static DetectionType[] toOptions(List<NotificationEventType> apiEventTypes) {
        // The LinkedHashSet drops repeats and keeps first-seen order: [NOISE, MOTION, NOISE]
        // becomes [NOISE, MOTION]. A null list gives an empty array.
        Set<DetectionType> eventTypes = new LinkedHashSet<>();
        if (apiEventTypes != null) {
            for (NotificationEventType eventType : apiEventTypes) {
                eventTypes.add(toEventType(eventType));
            }
        }
        return eventTypes.toArray(new DetectionType[eventTypes.size()]);
    }

    protected static List<NotificationEventType> toApiList(DetectionType[] eventTypes) {
        List<NotificationEventType> apiEventTypes = new ArrayList<>();
        if (eventTypes == null) {
            return apiEventTypes;
        }
        // Each selected type maps to exactly one API value, so the output keeps the input's length
        // and order; null input returns a new empty list.
        for (DetectionType eventType : eventTypes) {
            NotificationEventType apiEventType = toNotificationEventType(eventType);
            apiEventTypes.add(apiEventType);
        }

        return apiEventTypes;
    }

    @Override
    public void onDeselected(Enum value) {
        // Null values, non-DetectionType values and an empty selection are ignored.
        if (value != null && value instanceof DetectionType) {
            if (getSelectedEventTypes() != null) {
                DetectionType eventType = (DetectionType) value;
                List<DetectionType> options = new ArrayList<>(Arrays.asList(getSelectedEventTypes()));
                options.remove(eventType);

                // Removing the last type stores null rather than an empty array, which getSummary
                // reports with the 'none' text.
                if (options.isEmpty()) {
                    setSelected(null);
                } else {
                    setSelected(options.toArray(new DetectionType[options.size()]));
                }
            }
        }
    }

    @Override
    public Enum[] getOptions() {
        return options;
    }

    @Override
    public int[] getOptionIds() {
        return optionLabelIds;
    }

    /**
     * The cast holds because every array built in this class is created as DetectionType[].
     */
    public DetectionType[] getSelectedEventTypes() {
        return (DetectionType[]) getOptions2();
    }

    public List<NotificationEventType> getApiEventTypes() {
        return toApiList(getSelectedEventTypes());
    }

    protected static int getLabelResId(DetectionType eventType) {
        switch (eventType) {
            case MOTION:
                return StringResources.devicesettings_notification_configuration_enabled_event_types_option_motion;
            case NOISE:
                return StringResources.devicesettings_notification_configuration_enabled_event_types_option_noise;
            case OFFLINE:
                return StringResources.devicesettings_notification_configuration_enabled_event_types_option_offline;
            default:
                return StringResources.devicesettings_notification_configuration_enabled_event_types_option_motion;
        }
    }

    /**
     * An API value outside the three listed is mapped to MOTION, so in toOptions it can merge with
     * a real MOTION entry. A null value throws NullPointerException at the switch.
     */
    protected static DetectionType toEventType(NotificationEventType apiEventType) {
        switch (apiEventType) {
            case MOTION:
                return DetectionType.MOTION;
            case NOISE:
                return DetectionType.NOISE;
            case OFFLINE:
                return DetectionType.OFFLINE;
            default:
                return DetectionType.MOTION;
        }
    }

    @Override
    public void onSelected(Enum value) {
        if (value != null && value instanceof DetectionType) {
            DetectionType eventType = (DetectionType) value;

            List<DetectionType> eventTypes;
            if (getSelectedEventTypes() == null) {
                eventTypes = new ArrayList<>();
            } else {
                eventTypes = new ArrayList<>(Arrays.asList(getSelectedEventTypes()));
            }

            // Appended at the end, keeping the order in which types were chosen.
            eventTypes.add(eventType);

            setSelected(eventTypes.toArray(new DetectionType[eventTypes.size()]));
        }
    }

    public static NotificationEventType toNotificationEventType(DetectionType eventType) {
        // The initial null is overwritten in every branch, default included.
        NotificationEventType apiEventType = null;
        switch (eventType) {
            case MOTION:
                apiEventType = NotificationEventType.MOTION;
                break;
            case NOISE:
                apiEventType = NotificationEventType.NOISE;
                break;
            case OFFLINE:
                apiEventType = NotificationEventType.OFFLINE;
                break;
            default:
                apiEventType = NotificationEventType.MOTION;
        }
        return apiEventType;
    }

    /**
     * Protected, so only this class, subclasses and same-package code can replace the selection
     * directly.
     */
    protected void setSelected(DetectionType[] eventTypes) {
        setOptions(eventTypes);
    }

    @Override
    public String getKey() {
        return "notificationConfiguration.enabledEventTypes";
    }

    public String getSummary(Context context) {
        DetectionType[] eventTypes = getSelectedEventTypes();

        String summary;
        if (eventTypes == null || eventTypes.length == 0) {
            summary = context.getString(StringResources.devicesettings_notification_configuration_enabled_event_types_none);
        } else if (eventTypes.length == getOptionIds().length) {
            summary = context.getString(StringResources.devicesettings_notification_configuration_enabled_event_types_all);
        } else {
            String[] labels = new String[eventTypes.length];
            for (int index = 0; index < eventTypes.length; ++index) {
                int labelResId = getLabelResId(eventTypes[index]);
                labels[index] = context.getString(labelResId);
            }
            summary = StringUtils.join(labels, ", ");
        }

        return summary;
    }
}
