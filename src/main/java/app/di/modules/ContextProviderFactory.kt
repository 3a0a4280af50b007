package app.di.modules

import app.drawable.FrogCamApplication
import app.mfa.ApplicationContextHolder

private object ContextProviderFactory : Function1<f.a.b.e.a_2, ApplicationContextHolder> {
    override fun invoke(params: f.a.b.e.a_2): ApplicationContextHolder =
        ApplicationContextHolder(FrogCamApplication.getApplication().applicationContext)
}
