/*
 * Sets the wrapped button's enabled state from each Boolean it receives, such as the model's
 * enabled stream.
 */
package com.dordanix.frogcam.streaming.recorder

import android.widget.ImageButton
import io.reactivex.functions.Consumer

internal class ToggleEnabledConsumer(
        private val button: ImageButton
) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        button.isEnabled = t
    }
}
