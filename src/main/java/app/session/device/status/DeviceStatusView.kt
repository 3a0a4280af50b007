package app.session.device.status

interface DeviceStatusView {
    fun bindPresenter(nameProvider: StatusNameSink)
    fun showOnline()
    fun showOffline()
}
