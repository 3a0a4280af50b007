/*
 * Animates the content view's height by the action bar's height. The constructor finds the content
 * view and the action bar once. Then hide and show each cancel any running animation and start a
 * 250 ms animation from the measured height.
 */
package com.dordanix.frogcam.base.utilities

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.ActionBar
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.dordanix.frogcam.base.BaseActivity

class ActionBarContentAnimator(private val activity: BaseActivity) {
    companion object {
        /**
         * Duration in milliseconds, shared by both directions.
         */
        private const val animatiorDuration = 250L
    }

    /**
     * Last animation started. cancel stops it so that two update listeners never write the same
     * layout params at once.
     */
    private var animator: Animator?
    private val contentView: View?
    private val actionBar: ActionBar?

    init {
        animator = null
        // Resolves the platform id of the window's content frame at runtime.
        val contentId = activity.resources.getIdentifier("content", "id", "android")
        contentView = activity.window.decorView.findViewById(contentId)
        actionBar = activity.actionBar
    }

    private fun cancel() {
        animator?.cancel()
    }

    fun hide() {
        // Without a content view or an action bar, hide does nothing.
        if (contentView != null && actionBar != null) {
            cancel()
            // Example: a measured height of 1000 px and a 150 px bar animate from 1000 to 850.
            val newHeight = contentView.measuredHeight - actionBar.height
            val hideAnimator = ValueAnimator.ofInt(contentView.measuredHeight, newHeight)
            hideAnimator.interpolator = AnimationUtils.loadInterpolator(activity, android.R.interpolator.decelerate_cubic)
            hideAnimator.addUpdateListener { valueAnimator ->
                val calculatedValue = valueAnimator.animatedValue as Int
                // The last frame sets MATCH_PARENT instead of a fixed size, so the view fills its
                // parent after the animation ends.
                val value = if (calculatedValue == newHeight) ViewGroup.LayoutParams.MATCH_PARENT else calculatedValue

                val lp = contentView.layoutParams

                lp.height = value
                contentView.layoutParams = lp
            }
            hideAnimator.duration = animatiorDuration
            hideAnimator.start()
            animator = hideAnimator
        }

    }

    fun show() {
        if (contentView != null && actionBar != null) {
            cancel()
            // Mirror of hide with an accelerating curve: 1000 px with a 150 px bar grows to 1150.
            val newHeight = contentView.measuredHeight + actionBar.height
            val showAnimator = ValueAnimator.ofInt(contentView.measuredHeight, newHeight)
            showAnimator.interpolator = AnimationUtils.loadInterpolator(activity, android.R.interpolator.accelerate_cubic)
            showAnimator.addUpdateListener { valueAnimator ->
                val calculatedValue = valueAnimator.animatedValue as Int
                val value = if (calculatedValue == newHeight) ViewGroup.LayoutParams.MATCH_PARENT else calculatedValue

                val lp = contentView.layoutParams
                lp.height = value
                contentView.layoutParams = lp
            }
            showAnimator.duration = animatiorDuration
            showAnimator.start()
            animator = showAnimator
        }
    }
}
