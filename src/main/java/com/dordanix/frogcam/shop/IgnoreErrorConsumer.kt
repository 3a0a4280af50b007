/*
 * Swallows any Throwable handed to it, doing nothing with it.
 */
package com.dordanix.frogcam.shop

import io.reactivex.functions.Consumer

/**
 * Ignore consumer errors.
 */
internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
