/*
 * Supplies one description string for a sign-out screen.
 */
package app.session.signout

interface SignOutItem {
    fun getDescription(): String
}
