package app.session.register

interface RegisterView {
    fun showProgress()
    fun showMessage(message: String)
    fun showError(throwable: Throwable)
    fun navigateBack()
    fun showSuccess()
}
