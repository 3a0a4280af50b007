package app.di.modules

import app.device.streams.CurrentDeviceSourceImpl
import com.dordanix.frogcam.base.UserSession

internal object GlobalsBackedFactory : Function1<f.a.b.e.a_2, CurrentDeviceSourceImpl> {
  override fun invoke(it: f.a.b.e.a_2): CurrentDeviceSourceImpl {
    val globals = UserSession.getInstance()
    return CurrentDeviceSourceImpl(globals)
  }
}
