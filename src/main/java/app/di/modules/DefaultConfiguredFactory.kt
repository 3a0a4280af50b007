package app.di.modules

import app.device.streams.GetDeviceStreamsUseCaseImpl

internal object DefaultConfiguredFactory :
	Function1<f.a.b.e.a_2, GetDeviceStreamsUseCaseImpl> {
    override fun invoke(it: f.a.b.e.a_2): GetDeviceStreamsUseCaseImpl =
      GetDeviceStreamsUseCaseImpl()
}
