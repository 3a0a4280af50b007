package com.dordanix.frogcam.streaming.recorder.preview

import com.dordanix.frogcam.streaming.recorder.RecorderScreen
import com.dordanix.frogcam.streaming.views.RecorderPreviewSurfaceView

/**
 * Recorder screen that can be given a surface view for its preview.
 *
 */
interface PreviewRecorderScreen : RecorderScreen {

    /**
     * Supplies the view the preview is drawn into; a screen without this is a plain
     * RecorderScreen.
     */
    fun setPreviewSurface(surface: RecorderPreviewSurfaceView)

}
