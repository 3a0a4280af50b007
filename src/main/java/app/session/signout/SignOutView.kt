package app.session.signout

interface SignOutView {
    fun showProgress()
    fun showMessage(message: String)
    fun navigateBack()
}
