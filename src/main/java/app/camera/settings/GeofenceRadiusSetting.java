/*
 * Holds a geofence radius restricted to nine steps from 200 to 1000 meters. The constructor
 * truncates the incoming float radius to whole meters and maps it to a DetectionRange with
 * toGeofenceRadius. getRadiusMeters turns a range back into meters, and setSelected replaces the
 * stored value. A radius that matches no step is stored as the 200 meter range.
 */
package app.camera.settings;

import app.drawable.StringResources;
import app.model.setting.EnumSetting;

public class GeofenceRadiusSetting extends EnumSetting {

    /**
     * The nine steps in ascending order; optionLabelIds follows the same order.
     */
    private static final Enum[] options = new Enum[] {
            DetectionRange.TWO_HUNDRED_METERS,
            DetectionRange.THREE_HUNDRED_METERS,
            DetectionRange.FOUR_HUNDRED_METERS,
            DetectionRange.FIVE_HUNDRED_METERS,
            DetectionRange.SIX_HUNDRED_METERS,
            DetectionRange.SEVEN_HUNDRED_METERS,
            DetectionRange.EIGHT_HUNDRED_METERS,
            DetectionRange.NINE_HUNDRED_METERS,
            DetectionRange.ONE_KILOMETER
    };
    private static final int[] optionLabelIds = new int[] {
            getLabelResId(DetectionRange.TWO_HUNDRED_METERS),
            getLabelResId(DetectionRange.THREE_HUNDRED_METERS),
            getLabelResId(DetectionRange.FOUR_HUNDRED_METERS),
            getLabelResId(DetectionRange.FIVE_HUNDRED_METERS),
            getLabelResId(DetectionRange.SIX_HUNDRED_METERS),
            getLabelResId(DetectionRange.SEVEN_HUNDRED_METERS),
            getLabelResId(DetectionRange.EIGHT_HUNDRED_METERS),
            getLabelResId(DetectionRange.NINE_HUNDRED_METERS),
            getLabelResId(DetectionRange.ONE_KILOMETER)
    };

    /**
     * The int cast drops the fraction toward zero, so 300.0f and 300.7f both become 300 and select
     * THREE_HUNDRED_METERS. 299.9f becomes 299 and falls back to 200 meters, and NaN casts to 0,
     * which also falls back.
     */
    public GeofenceRadiusSetting(float radius) {
        super(toGeofenceRadius((int) radius));
    }

    /**
     * Only exact multiples of 100 from 200 to 1000 match; 250, 0 and 1500 all give
     * TWO_HUNDRED_METERS.
     */
    public static DetectionRange toGeofenceRadius(int radius) {
        DetectionRange range;
        switch (radius) {
            case 200:
                range = DetectionRange.TWO_HUNDRED_METERS;
                break;
            case 300:
                range = DetectionRange.THREE_HUNDRED_METERS;
                break;
            case 400:
                range = DetectionRange.FOUR_HUNDRED_METERS;
                break;
            case 500:
                range = DetectionRange.FIVE_HUNDRED_METERS;
                break;
            case 600:
                range = DetectionRange.SIX_HUNDRED_METERS;
                break;
            case 700:
                range = DetectionRange.SEVEN_HUNDRED_METERS;
                break;
            case 800:
                range = DetectionRange.EIGHT_HUNDRED_METERS;
                break;
            case 900:
                range = DetectionRange.NINE_HUNDRED_METERS;
                break;
            case 1000:
                range = DetectionRange.ONE_KILOMETER;
                break;
            default:
                range = DetectionRange.TWO_HUNDRED_METERS;
                break;
        }
        return range;
    }

    /**
     * Inverse of toGeofenceRadius for the nine steps, so a matched radius round-trips unchanged
     * while an unmatched one comes back as 200. A null range throws NullPointerException at the
     * switch.
     */
    public static int getRadiusMeters(DetectionRange range) {
        switch (range) {
            case TWO_HUNDRED_METERS:
                return 200;
            case THREE_HUNDRED_METERS:
                return 300;
            case FOUR_HUNDRED_METERS:
                return 400;
            case FIVE_HUNDRED_METERS:
                return 500;
            case SIX_HUNDRED_METERS:
                return 600;
            case SEVEN_HUNDRED_METERS:
                return 700;
            case EIGHT_HUNDRED_METERS:
                return 800;
            case NINE_HUNDRED_METERS:
                return 900;
            case ONE_KILOMETER:
                return 1000;
            default:
                return 200;
        }
    }

    /**
     * Used to fill optionLabelIds at class initialization; unlisted values get the 200 meter
     * label.
     */
    public static int getLabelResId(DetectionRange range) {
        switch (range) {
            case TWO_HUNDRED_METERS:
                return StringResources.devicesettings_geofence_radius_option_two_hundred_meters;
            case THREE_HUNDRED_METERS:
                return StringResources.devicesettings_geofence_radius_option_three_hundred_meters;
            case FOUR_HUNDRED_METERS:
                return StringResources.devicesettings_geofence_radius_option_four_hundred_meters;
            case FIVE_HUNDRED_METERS:
                return StringResources.devicesettings_geofence_radius_option_five_hundred_meters;
            case SIX_HUNDRED_METERS:
                return StringResources.devicesettings_geofence_radius_option_six_hundred_meters;
            case SEVEN_HUNDRED_METERS:
                return StringResources.devicesettings_geofence_radius_option_seven_hundred_meters;
            case EIGHT_HUNDRED_METERS:
                return StringResources.devicesettings_geofence_radius_option_eight_hundred_meters;
            case NINE_HUNDRED_METERS:
                return StringResources.devicesettings_geofence_radius_option_nine_hundred_meters;
            case ONE_KILOMETER:
                return StringResources.devicesettings_geofence_radius_option_one_kilometer;
            default:
                return StringResources.devicesettings_geofence_radius_option_two_hundred_meters;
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
     * Casts the base value; the constructor and setSelected both supply only DetectionRange
     * values.
     */
    public DetectionRange getSelectedRadius() {
        return (DetectionRange) getValue();
    }

    /**
     * The typed parameter means only DetectionRange values reach setValue through this method.
     */
    public void setSelected(DetectionRange radius) {
        setValue(radius);
    }

    @Override
    public String getKey() {
        return "geofence.radius";
    }
}
