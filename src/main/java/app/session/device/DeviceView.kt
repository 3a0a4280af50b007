package app.session.device

interface DeviceView {
    fun showProgress()
    fun hideProgress()

    fun showEmpty()
    fun showError(throwable: Throwable)

    fun navigateBack()

    fun refresh()
}
