/*
 * Three sensitivity levels declared in order from LOW to HIGH, each with a text label.
 */
package app.camera.settings

enum class SensitivityLevel(val label: String) {
    LOW("Low"),
    MEDIUM("Medium"),
    HIGH("High")
}
