/*
 * Matches the whole address against one regex; domain labels allow umlauts and ß, the ending needs
 * two-plus letters.
 */
package com.dordanix.frogcam.base.utilities.validation

import java.util.regex.Pattern

class EmailValidator {

    fun isValidEmail(email: String): Boolean {
        val pattern = Pattern.compile("[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9äÄüÜöÖß-]+\\.)+[A-Za-z]{2,}")
        val matcher = pattern.matcher(email)

        return matcher.matches()
    }
}
