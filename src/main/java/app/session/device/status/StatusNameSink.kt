package app.session.device.status

interface StatusNameSink {
    fun setStatusName(value: String)
}
