/*
 * Lists the three detection kinds, each paired with a readable text label.
 */
package app.camera.motion

enum class DetectionType(val label: String) {
    MOTION("Motion"),
    NOISE("Noise"),
    OFFLINE("Offline")
}
