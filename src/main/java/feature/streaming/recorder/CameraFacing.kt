/*
 * Which camera to use: the front one or the back one.
 */
package feature.streaming.recorder

enum class CameraFacing {
    CAMERA_FRONT,
    CAMERA_BACK
}
