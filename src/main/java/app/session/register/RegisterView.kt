/*
 * View callbacks for registration: progress, errors, and navigation to verification or activation.
 */
package app.session.register

interface RegisterView {
    fun hideProgress()
    fun navigateToVerification(phoneNumber: String)
    fun showError(throwable: Throwable)
    fun showProgress()
    fun navigateToActivation()
}
