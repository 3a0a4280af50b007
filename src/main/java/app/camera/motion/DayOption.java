package app.camera.motion;

/** A day choice of a time schedule: a single day, or the weekdays / weekend groups (DaysSetting). */
public enum DayOption {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY,
    WEEKDAYS,
    WEEKEND
}
