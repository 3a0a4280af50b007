/*
 * Retention choices: ALWAYS, then durations in ascending order from one minute to one day.
 */
package app.camera.settings

enum class RetentionPeriod {
    ALWAYS,
    ONE_MINUTE,
    FIVE_MINUTES,
    FIFTEEN_MINUTES,
    THIRTY_MINUTES,
    ONE_HOUR,
    TWO_HOURS,
    SIX_HOURS,
    TWELVE_HOURS,
    ONE_DAY
}
