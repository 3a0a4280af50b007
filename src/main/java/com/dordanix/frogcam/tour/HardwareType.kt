/*
 * Two-constant enum: HW has ordinal 0, NHW ordinal 1.
 */
package com.dordanix.frogcam.tour

enum class HardwareType {
    HW,
    NHW
}
