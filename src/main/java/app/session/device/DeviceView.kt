/*
 * View callbacks for verification: progress, failure and error display, and navigation afterwards.
 */
package app.session.device

interface DeviceView {
    fun hideProgress()
    fun showVerificationFailed()

    fun handleIncorrectNumber()
    fun showError(throwable: Throwable)

    fun showProgress()

    fun navigateAfterVerification()
}
