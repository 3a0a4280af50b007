/*
 * Lists the camera kinds, each read and written by Gson as the string in its annotation.
 */
package com.dordanix.frogcam.base.api.data.device

import com.google.gson.annotations.SerializedName

enum class CameraType {
    @SerializedName("Unknown")
    UNKNOWN,
    @SerializedName("WebCam")
    WEBCAM,
    @SerializedName("MobileCam")
    MOBILECAM,
    @SerializedName("IPCam")
    IPCAM
}
