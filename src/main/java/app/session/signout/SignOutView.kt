/*
 * Navigation targets for sign-out: startup, selection with a phone number, or activation.
 */
package app.session.signout

interface SignOutView {
    fun navigateToStartup()
    fun navigateToSelection(phoneNumber: String)
    fun navigateToActivation()
}
