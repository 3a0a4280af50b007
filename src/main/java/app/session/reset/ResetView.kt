package app.session.reset

interface ResetView {
    fun showProgress()
    fun hideProgress()

    fun showMessage(message: String)
    fun showError(throwable: Throwable)

    fun navigateBack()

    fun showResetSent(email: String)
    fun showEmailError()

    fun clearEmail()
}
