/*
 * View callbacks for sign-in: progress, errors, and navigation to verification with a phone
 * number.
 */
package app.session.signin

interface SignInView {
    fun hideProgress()
    fun navigateToVerification(phoneNumber: String)
    fun showError(throwable: Throwable)
    fun showProgress()
}
