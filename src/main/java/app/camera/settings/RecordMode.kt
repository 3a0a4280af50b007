/*
 * Lists the recording choices (automatic, on, off), each with a text label.
 */
package app.camera.settings

enum class RecordMode(val label: String) {
    AUTO("Auto"),
    ON("On"),
    OFF("Off")
}
