/*
 * Holds the minimum gap between notifications as one of ten fixed periods. It stores the gap as a
 * RetentionPeriod and exchanges it with the API as whole minutes. The constructor maps minutes to
 * a period with toNotificationGap, and getSelectedMinutes maps the stored period back with
 * toMinutes. ALWAYS stands for zero minutes, and any minute count that is not a listed period is
 * also stored as ALWAYS.
 */
package app.camera.settings;

import app.drawable.StringResources;
import app.model.setting.EnumSetting;

public class NotificationGapSetting extends EnumSetting {

    /**
     * Choices run from ALWAYS through increasing periods up to one day; optionLabelIds is built in
     * the same order.
     */
    private static final Enum[] options = new Enum[] {
            RetentionPeriod.ALWAYS,
            RetentionPeriod.ONE_MINUTE,
            RetentionPeriod.FIVE_MINUTES,
            RetentionPeriod.FIFTEEN_MINUTES,
            RetentionPeriod.THIRTY_MINUTES,
            RetentionPeriod.ONE_HOUR,
            RetentionPeriod.TWO_HOURS,
            RetentionPeriod.SIX_HOURS,
            RetentionPeriod.TWELVE_HOURS,
            RetentionPeriod.ONE_DAY
    };
    private static final int[] optionLabelIds = new int[] {
            getLabelResId(RetentionPeriod.ALWAYS),
            getLabelResId(RetentionPeriod.ONE_MINUTE),
            getLabelResId(RetentionPeriod.FIVE_MINUTES),
            getLabelResId(RetentionPeriod.FIFTEEN_MINUTES),
            getLabelResId(RetentionPeriod.THIRTY_MINUTES),
            getLabelResId(RetentionPeriod.ONE_HOUR),
            getLabelResId(RetentionPeriod.TWO_HOURS),
            getLabelResId(RetentionPeriod.SIX_HOURS),
            getLabelResId(RetentionPeriod.TWELVE_HOURS),
            getLabelResId(RetentionPeriod.ONE_DAY)
   };

    public NotificationGapSetting(int minutes) {
        super(toNotificationGap(minutes));
    }

    /**
     * Matches exact minute counts only: 1, 5, 15, 30, 60, 120, 360, 720 and 1440. Every other
     * value, including 0, negatives and in-between values such as 10 or 45, takes the default and
     * becomes ALWAYS.
     */
    protected static RetentionPeriod toNotificationGap(int minutes) {
        RetentionPeriod period;
        switch (minutes) {
            case 1:
                period = RetentionPeriod.ONE_MINUTE;
                break;
            case 5:
                period = RetentionPeriod.FIVE_MINUTES;
                break;
            case 15:
                period = RetentionPeriod.FIFTEEN_MINUTES;
                break;
            case 30:
                period = RetentionPeriod.THIRTY_MINUTES;
                break;
            case 60:
                period = RetentionPeriod.ONE_HOUR;
                break;
            case 120:
                period = RetentionPeriod.TWO_HOURS;
                break;
            case 360:
                period = RetentionPeriod.SIX_HOURS;
                break;
            case 720:
                period = RetentionPeriod.TWELVE_HOURS;
                break;
            case 1440:
                period = RetentionPeriod.ONE_DAY;
                break;
            default:
                period = RetentionPeriod.ALWAYS;
                break;

        }
        return period;
    }

    /**
     * Unlisted periods fall back to the ALWAYS label; this lookup also fills optionLabelIds when
     * the class is initialized.
     */
    public static int getLabelResId(RetentionPeriod period) {
        switch (period) {
            case ALWAYS:
                return StringResources.devicesettings_notification_configuration_gap_option_always;
            case ONE_MINUTE:
                return StringResources.devicesettings_notification_configuration_gap_option_one_minute;
            case FIVE_MINUTES:
                return StringResources.devicesettings_notification_configuration_gap_option_five_minutes;
            case FIFTEEN_MINUTES:
                return StringResources.devicesettings_notification_configuration_gap_option_fifteen_minutes;
            case THIRTY_MINUTES:
                return StringResources.devicesettings_notification_configuration_gap_option_thirty_minutes;
            case ONE_HOUR:
                return StringResources.devicesettings_notification_configuration_gap_option_one_hour;
            case TWO_HOURS:
                return StringResources.devicesettings_notification_configuration_gap_option_two_hours;
            case SIX_HOURS:
                return StringResources.devicesettings_notification_configuration_gap_option_six_hours;
            case TWELVE_HOURS:
                return StringResources.devicesettings_notification_configuration_gap_option_twelve_hours;
            case ONE_DAY:
                return StringResources.devicesettings_notification_configuration_gap_option_one_day;
            default:
                return StringResources.devicesettings_notification_configuration_gap_option_always;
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
     * Round trip example: constructing with 120 stores TWO_HOURS and returns 120 here, but
     * constructing with 10 stores ALWAYS and returns 0.
     */
    public int getSelectedMinutes() {
        return toMinutes(getSelectedNotificationGap());
    }

    /**
     * Casts the base value, which the constructor always sets to a RetentionPeriod.
     */
    public RetentionPeriod getSelectedNotificationGap() {
        return (RetentionPeriod) getValue();
    }

    /**
     * Inverse of toNotificationGap for the listed periods, with ALWAYS mapped to 0. The starting 0
     * is overwritten by every branch, and a null period throws NullPointerException at the switch.
     */
    public static int toMinutes(RetentionPeriod period) {
        int minutes = 0;
        switch (period) {
            case ALWAYS:
                minutes = 0;
                break;
            case ONE_MINUTE:
                minutes = 1;
                break;
            case FIVE_MINUTES:
                minutes = 5;
                break;
            case FIFTEEN_MINUTES:
                minutes = 15;
                break;
            case THIRTY_MINUTES:
                minutes = 30;
                break;
            case ONE_HOUR:
                minutes = 60;
                break;
            case TWO_HOURS:
                minutes = 120;
                break;
            case SIX_HOURS:
                minutes = 360;
                break;
            case TWELVE_HOURS:
                minutes = 720;
                break;
            case ONE_DAY:
                minutes = 1440;
                break;
            default:
                minutes = 0;
                break;
        }
        return minutes;
    }

    @Override
    public String getKey() {
        // Shares the notificationConfiguration prefix with the key of EnabledEventTypesSetting.
        return "notificationConfiguration.gap";
    }
}
