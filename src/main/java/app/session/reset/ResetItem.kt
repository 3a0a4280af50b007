/*
 * Supplies one description string for a reset screen.
 */
package app.session.reset

interface ResetItem {
    fun getDescription(): String
}
