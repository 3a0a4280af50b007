/*
 * Scene presets for auto, night and indoor; label is only a constructor argument.
 */
package app.camera.settings

enum class SceneMode(label: String) {
    AUTO("Auto"),
    NIGHT("Night"),
    INDOOR("Indoor")
}
