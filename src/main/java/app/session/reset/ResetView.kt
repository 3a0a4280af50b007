/*
 * View callbacks for reset: progress and errors, plus navigation to number change, deactivation,
 * selection, activation or back. Two of the navigations take a phone number.
 */
package app.session.reset

interface ResetView {
    fun hideProgress()
    fun navigateToChangePhoneNumber()

    fun navigateToDeactivation(phoneNumber: String)
    fun showError(throwable: Throwable)

    fun showProgress()

    fun navigateToSelection(phoneNumber: String)
    fun navigateToActivation()

    fun navigateBack()
}
