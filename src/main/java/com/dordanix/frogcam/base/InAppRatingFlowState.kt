/*
 * Rating prompt stages; the flow stores them by constant name.
 */
package com.dordanix.frogcam.base

enum class InAppRatingFlowState {
    NO_INTERACTION_YET, REMIND_AGAIN, NOT_REMIND_AGAIN
}
