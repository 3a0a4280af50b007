/*
 * Strength levels from the password score: 0 NONE, 1–2 WEAK, 3 GOOD, 4 STRONG.
 */
package com.dordanix.frogcam.base.utilities.validation

enum class PasswordSecurityType {
    NONE, WEAK, GOOD, STRONG
}
