/*
 * Overrides the window's screen brightness, or returns it to the system setting.
 */
package com.dordanix.frogcam.base.utilities

import android.view.Window
import android.view.WindowManager

class ScreenBrightnessController(private val window: Window) {

    fun setScreenBrightness(screenBrightness: Float) {
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.screenBrightness = screenBrightness
        window.attributes = layoutParams
    }

    fun resetScreenBrightness() {
        // BRIGHTNESS_OVERRIDE_NONE drops the override so that the system brightness applies again.
        setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
    }
}
