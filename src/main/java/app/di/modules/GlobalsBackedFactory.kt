/*
 * Koin factory function that ignores its parameter list and passes the object returned by
 * UserSession.getInstance() into a new CurrentDeviceSourceImpl.
 */
package app.di.modules

import app.device.streams.CurrentDeviceSourceImpl
import com.dordanix.frogcam.base.UserSession

internal object GlobalsBackedFactory : Function1<org.koin.core.parameter.ParameterList, CurrentDeviceSourceImpl> {
  override fun invoke(it: org.koin.core.parameter.ParameterList): CurrentDeviceSourceImpl {
    val globals = UserSession.getInstance()
    return CurrentDeviceSourceImpl(globals)
  }
}
