/*
 * Transforms a string by applying branding and returns the result.
 */
package app.branding.core

interface WhiteLabel {
    fun applyBranding(value: String): String
}
