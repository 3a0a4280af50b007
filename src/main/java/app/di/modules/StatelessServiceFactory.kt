package app.di.modules

import app.device.streams.StatelessService

internal object StatelessServiceFactory : Function1<f.a.b.e.a_2, StatelessService> {
  override fun invoke(it: f.a.b.e.a_2): StatelessService = StatelessService()
}
