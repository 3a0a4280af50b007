/*
 * Koin factory function that ignores its parameter list and builds a GetDeviceStreamsUseCaseImpl
 * with no arguments.
 */
package app.di.modules

import app.device.streams.GetDeviceStreamsUseCaseImpl

internal object DefaultConfiguredFactory :
	Function1<org.koin.core.parameter.ParameterList, GetDeviceStreamsUseCaseImpl> {
    override fun invoke(it: org.koin.core.parameter.ParameterList): GetDeviceStreamsUseCaseImpl =
      GetDeviceStreamsUseCaseImpl()
}
