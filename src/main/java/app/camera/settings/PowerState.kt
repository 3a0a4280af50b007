/*
 * Two-state on/off setting whose label is only a plain constructor argument.
 */
package app.camera.settings

enum class PowerState(label: String) {
    ON("On"),
    OFF("Off")
}
