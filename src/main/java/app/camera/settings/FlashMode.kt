/*
 * Lists the flash choices (automatic, on, off), each with a text label.
 */
package app.camera.settings

enum class FlashMode(val label: String) {
    AUTO("Auto"),
    ON("On"),
    OFF("Off")
}
