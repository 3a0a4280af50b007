package app.di.modules

import app.device.streams.CurrentDeviceSourceImpl
import com.dordanix.frogcam.base.Globals

internal object GlobalsBackedFactory : Function1<f.a.b.e.a_2, CurrentDeviceSourceImpl> {
  override fun invoke(it: f.a.b.e.a_2): CurrentDeviceSourceImpl {
    val globals = Globals.getInstance()
    return CurrentDeviceSourceImpl(globals)
  }
}
