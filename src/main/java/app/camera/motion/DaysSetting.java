/*
 * Holds a multi-choice schedule-day setting that offers only the two groups WEEKDAYS and WEEKEND,
 * and converts between an API list of Weekday values and a DayOption array. Incoming days pass
 * through toDayOptions, which collapses them into whole groups. getApiDays expands the current
 * selection back into single days through toApiList. onSelected and onDeselected copy
 * getSelectedDays, change the copy and store a new array through setSelected. getSummary turns the
 * selection into display text with getLabelResId, the same lookup that builds the label table.
 */
package app.camera.motion;

import android.content.Context;

import app.drawable.StringResources;
import app.model.setting.EnumArraySetting;
import com.dordanix.frogcam.base.api.data.weekday.Weekday;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DaysSetting extends EnumArraySetting {

    /**
     * The two offered choices; optionLabelIds is built in the same order, so index i in both
     * arrays describes the same choice.
     */
    private static final Enum[] options = new Enum[] {
            DayOption.WEEKDAYS,
            DayOption.WEEKEND
    };
    /**
     * Filled at class initialization by calling the static getLabelResId, which needs no instance
     * state.
     */
    private static final int[] optionLabelIds = new int[] {
            getLabelResId(DayOption.WEEKDAYS),
            getLabelResId(DayOption.WEEKEND)
    };

    /**
     * Starts with a null selection rather than an empty array, which getSummary reports with the
     * 'none' text.
     */
    public DaysSetting() {
        super(null);
    }

    public DaysSetting(List<Weekday> apiDays) {
        super(toDayOptions(apiDays));
    }

    // WEEKDAYS / WEEKEND are only selected when every day of that group is present
    protected static DayOption[] toDayOptions(List<Weekday> apiDays) {
        Set<DayOption> dayOptions = new LinkedHashSet<>();
        if (apiDays != null) {
            Set<DayOption> weekdays = new LinkedHashSet<>();
            Set<DayOption> weekends = new LinkedHashSet<>();
            // Days are collected into sets, so repeats count once: Monday, Monday, Tuesday,
            // Wednesday, Thursday, Friday still gives five distinct weekdays. A null element
            // throws NullPointerException in the switch of toDayOption.
            for (Weekday apiDay : apiDays) {
                DayOption dayOption = toDayOption(apiDay);
                if (apiDay.isWeekday()) {
                    weekdays.add(dayOption);
                } else {
                    weekends.add(dayOption);
                }
            }

            // Example: Monday to Friday plus Saturday gives five weekdays and one weekend day, so
            // the result is just [WEEKDAYS]. Single-day options are never returned, and a null or
            // empty list yields an empty array.
            if (weekdays.size() == 5) {
                dayOptions.add(DayOption.WEEKDAYS);
            }

            if (weekends.size() == 2) {
                dayOptions.add(DayOption.WEEKEND);
            }
        }
        return dayOptions.toArray(new DayOption[dayOptions.size()]);
    }

    /**
     * Expands each group into its fixed days in calendar order, so [WEEKDAYS, WEEKEND] gives
     * Monday through Sunday. Options other than the two groups add nothing, and null input returns
     * a new empty list.
     */
    protected static List<Weekday> toApiList(DayOption[] dayOptions) {
        List<Weekday> apiDays = new ArrayList<>();
        if (dayOptions == null) {
            return apiDays;
        }
        for (DayOption dayOption : dayOptions) {
            if (dayOption == DayOption.WEEKDAYS) {
                apiDays.add(Weekday.Monday);
                apiDays.add(Weekday.Tuesday);
                apiDays.add(Weekday.Wednesday);
                apiDays.add(Weekday.Thursday);
                apiDays.add(Weekday.Friday);
            } else if (dayOption == DayOption.WEEKEND) {
                apiDays.add(Weekday.Saturday);
                apiDays.add(Weekday.Sunday);
            }
        }

        return apiDays;
    }

    @Override
    public void onDeselected(Enum value) {
        // Null values, non-DayOption values and an empty selection are ignored.
        if (value != null && value instanceof DayOption) {
            if (getSelectedDays() != null) {
                DayOption dayOption = (DayOption) value;
                List<DayOption> dayOptions = new ArrayList<>(Arrays.asList(getSelectedDays()));
                // List.remove(Object) removes only the first matching entry.
                dayOptions.remove(dayOption);

                // Removing the last option stores null, the same state the no-argument constructor
                // starts with.
                if (dayOptions.isEmpty()) {
                    setSelected(null);
                } else {
                    setSelected(dayOptions.toArray(new DayOption[dayOptions.size()]));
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
     * The cast holds because every array this class stores is created as DayOption[]; an array of
     * another runtime type would throw ClassCastException.
     */
    public DayOption[] getSelectedDays() {
        return (DayOption[]) getOptions2();
    }

    public List<Weekday> getApiDays() {
        return toApiList(getSelectedDays());
    }

    /**
     * A null day throws NullPointerException at the switch, and any value not listed falls back to
     * SUNDAY.
     */
    protected static DayOption toDayOption(Weekday apiDay) {
        switch (apiDay) {
            case Monday:
                return DayOption.MONDAY;
            case Tuesday:
                return DayOption.TUESDAY;
            case Wednesday:
                return DayOption.WEDNESDAY;
            case Thursday:
                return DayOption.THURSDAY;
            case Friday:
                return DayOption.FRIDAY;
            case Saturday:
                return DayOption.SATURDAY;
            case Sunday:
                return DayOption.SUNDAY;
            default:
                return DayOption.SUNDAY;
        }
    }

    /**
     * Covers single days as well as the two groups, so getSummary can label any DayOption;
     * unlisted values get the Sunday label.
     */
    public static int getLabelResId(DayOption dayOption) {
        switch (dayOption) {
            case MONDAY:
                return StringResources.devicesettings_time_schedule_days_option_monday;
            case TUESDAY:
                return StringResources.devicesettings_time_schedule_days_option_tuesday;
            case WEDNESDAY:
                return StringResources.devicesettings_time_schedule_days_option_wednesday;
            case THURSDAY:
                return StringResources.devicesettings_time_schedule_days_option_thursday;
            case FRIDAY:
                return StringResources.devicesettings_time_schedule_days_option_friday;
            case SATURDAY:
                return StringResources.devicesettings_time_schedule_days_option_saturday;
            case SUNDAY:
                return StringResources.devicesettings_time_schedule_days_option_sunday;
            case WEEKDAYS:
                return StringResources.devicesettings_time_schedule_days_option_weekdays;
            case WEEKEND:
                return StringResources.devicesettings_time_schedule_days_option_weekend;
            default:
                return StringResources.devicesettings_time_schedule_days_option_sunday;
        }
    }

    public void setSelected(DayOption[] dayOptions) {
        setOptions(dayOptions);
    }

    @Override
    public void onSelected(Enum value) {
        if (value != null && value instanceof DayOption) {
            DayOption dayOption = (DayOption) value;

            List<DayOption> dayOptions;
            if (getSelectedDays() == null) {
                dayOptions = new ArrayList<>();
            } else {
                dayOptions = new ArrayList<>(Arrays.asList(getSelectedDays()));
            }

            // Appended at the end, so getSummary lists options in the order they were chosen.
            dayOptions.add(dayOption);

            setSelected(dayOptions.toArray(new DayOption[dayOptions.size()]));
        }
    }


    @Override
    public String getKey() {
        return "days";
    }

    public String getSummary(Context context) {
        DayOption[] dayOptions = getSelectedDays();

        String summary;
        if (dayOptions == null || dayOptions.length == 0) {
            summary = context.getString(StringResources.devicesettings_time_schedule_days_none);
        } else if (dayOptions.length == getOptionIds().length) {
            summary = context.getString(StringResources.devicesettings_time_schedule_days_all);
        } else {
            // Otherwise each option's label is looked up and the labels are joined with ", "; a
            // selection of [WEEKEND] shows only the weekend label.
            String[] labels = new String[dayOptions.length];
            for (int index = 0; index < dayOptions.length; ++index) {
                int labelResId;
                labelResId = getLabelResId(dayOptions[index]);
                labels[index] = context.getString(labelResId);
            }
            summary = StringUtils.join(labels, ", ");
        }

        return summary;
    }

    /**
     * True only when exactly one option is selected and it is the given one; a null selection
     * gives false.
     */
    public boolean isOnlySelected(DayOption dayOption) {
        DayOption[] days = getSelectedDays();
        return days != null && days.length == 1 && days[0] == dayOption;
    }
}
