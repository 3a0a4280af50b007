/*
 * Scores a password from 0 to 4 and maps that score to a strength level; isAcceptable passes only
 * GOOD or STRONG.
 */
package com.dordanix.frogcam.base.utilities.validation

import java.util.regex.Pattern

class PasswordValidator {

    private fun String.matchesPattern(pattern: String) = Pattern.compile(pattern).matcher(this).matches()

    /**
     * One point each for having all of lowercase, uppercase and digit, being non-empty, and length
     * 8–64; a fourth needs score 3 first, so it is checked last. Example: "Abcdefgh12" gives
     * 1+1+1, then 10 non-space chars, 4.
     */
    private fun scorePassword(password: String): Int {
        var score = 0
        val isNotEmpty = password.length > 0
        val isLongEnough = hasValidLength(password)
        // Spaces are stripped before counting, unlike the 8–64 check.
        val hasDecentLength = password.replace(" ", "").length >= 10

        val hasLower = password.matchesPattern(".*[a-z].*")
        val hasUpper = password.matchesPattern(".*[A-Z].*")
        val hasNumber = password.matchesPattern(".*\\d.*")

        var variations = 0
        if (hasLower)
            variations++
        if (hasUpper)
            variations++
        if (hasNumber)
            variations++
        if (variations >= 3)
            score++

        if (isNotEmpty)
            score++
        if (isLongEnough)
            score++
        if (score >= 3 && hasDecentLength)
            score++
        return score
    }

    fun isAcceptable(password: String): Boolean {
        return when (getSecurityType(password)) {
            PasswordSecurityType.GOOD -> true
            PasswordSecurityType.STRONG -> true
            else -> false
        }
    }

    fun getSecurityType(password: String): PasswordSecurityType =
            when (scorePassword(password)) {
                0 -> PasswordSecurityType.NONE
                3 -> PasswordSecurityType.GOOD
                in 4..Int.MAX_VALUE -> PasswordSecurityType.STRONG
                else -> PasswordSecurityType.WEAK
            }

    /**
     * Both ends are included, so 8 and 64 characters pass.
     */
    fun hasValidLength(password: String) = password.length in 8..64

    companion object
}
