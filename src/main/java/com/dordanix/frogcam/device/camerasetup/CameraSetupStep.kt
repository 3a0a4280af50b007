/*
 * Enumerates five camera setup steps; ordinals follow this declaration order.
 */
package com.dordanix.frogcam.device.camerasetup

enum class CameraSetupStep {
    BUY_ANOTHER_CAM,
    BUY_CAM,
    CONNECT_CAM,
    CONNECT_CAM_POS,
    DEFAULT
}
