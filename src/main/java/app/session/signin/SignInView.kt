package app.session.signin

interface SignInView {
    fun showProgress()
    fun showMessage(message: String)
    fun showError(throwable: Throwable)
    fun navigateHome()
}
