/*
 * Shows a full-window overlay when the low-power button is clicked. The overlay slides down from
 * above, and the screen is dimmed to 0.1 brightness once the slide ends. Dragging the overlay
 * upward moves it with the finger. On release, a long enough swipe slides it out, removes it,
 * restores brightness and re-enables the button; a shorter one snaps it back. Start and stop are
 * each reported to the analytics dispatcher.
 */
package com.dordanix.frogcam.streaming

import android.animation.Animator
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import analytics.event.EventBuilder
import app.drawable.AppLayoutIds
import app.drawable.FrogCamApplication
import app.drawable.StringResources
import app.drawable.ViewIds
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.SkinStringResolver
import com.dordanix.frogcam.base.utilities.ScreenBrightnessController

class RecordLowPowerModeButtonClickListener(private val activity: BaseActivity) : View.OnClickListener {

    private val root = activity.window.decorView as ViewGroup
    /**
     * Inflated once at construction and reused on every click, so its touch listener is attached
     * only once.
     */
    private val overlay = createOverlay()
    private val screenBrightnessUtil = ScreenBrightnessController(activity.window)
    private val tracker = FrogCamApplication.getInstance().eventDispatcher

    /**
     * Kept from the last click so the dismiss end action can re-enable the same button.
     */
    private var lowEnergyModeButton: View? = null
    /**
     * Raw screen Y of the last ACTION_DOWN; move and up offsets are measured from it.
     */
    private var yStart = 0f

    private fun createOverlay(): View {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val overlay = inflater.inflate(AppLayoutIds.record_low_energy_overlay, null)
        val description = overlay.findViewById<TextView>(ViewIds.recorder_low_energy_overlay_description)
        description.setText(SkinStringResolver.getInstance().resolveResId(activity, StringResources.recorder_low_power_mode_description))
        setSwipeRecognizer(overlay)
        return overlay
    }

    override fun onClick(clickedButton: View) {
        lowEnergyModeButton = clickedButton
        // Disabling the button keeps a second click from adding the already attached overlay to
        // the root again.
        clickedButton.isEnabled = false
        root.addView(overlay)
        // Places the overlay one height above its position so the animation below slides it down
        // into view.
        overlay.y = -overlay.height.toFloat()

        overlay.animate()
                .translationY(0f)
                .setDuration(250)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // Dimming waits until the overlay has finished sliding in.
                        screenBrightnessUtil.setScreenBrightness(0.1f)
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                })
                .start()

        // Reported as soon as the click is handled, without waiting for the animation.
        val event = EventBuilder().eventForButtonTapEvent("Low Power Mode - Start", null)
        tracker.report(event)
    }

    private fun setSwipeRecognizer(overlay: View) {
        overlay.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        this@RecordLowPowerModeButtonClickListener.yStart = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // rawY grows downward, so a negative offset means an upward drag; downward
                        // drags leave the overlay where it is.
                        val y = event.rawY - yStart
                        if (y < 0) this@RecordLowPowerModeButtonClickListener.overlay.y = y
                    }
                    MotionEvent.ACTION_UP -> {
                        val y = event.rawY - yStart
                        // Swiping up by more than a quarter of the overlay height dismisses it
                        if (y < 0 && Math.abs(y) > overlay.height / 4) {
                            val event = EventBuilder().eventForButtonTapEvent("Low Power Mode - Stop", null)
                            tracker.report(event)

                            // Removal, brightness reset and re-enabling run only after the overlay
                            // has fully left the top.
                            overlay.animate().translationY(-overlay.height.toFloat()).setDuration(250).withEndAction {
                                root.removeView(this@RecordLowPowerModeButtonClickListener.overlay)
                                screenBrightnessUtil.resetScreenBrightness()
                                lowEnergyModeButton?.isEnabled = true
                            }.start()
                        } else {
                            // A short upward swipe or a downward release returns the overlay to
                            // its resting place.
                            this@RecordLowPowerModeButtonClickListener.overlay.animate().translationY(0f).setDuration(250).start()
                        }
                    }
                }
                // Every touch is consumed, so views under the overlay receive none.
                return true
            }
        })
    }

    companion object
}
