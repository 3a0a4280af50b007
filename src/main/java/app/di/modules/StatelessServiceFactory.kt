/*
 * Koin factory function that ignores its parameter list and returns a new StatelessService.
 */
package app.di.modules

import app.device.streams.StatelessService

internal object StatelessServiceFactory : Function1<org.koin.core.parameter.ParameterList, StatelessService> {
  override fun invoke(it: org.koin.core.parameter.ParameterList): StatelessService = StatelessService()
}
