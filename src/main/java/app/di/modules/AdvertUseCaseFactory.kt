package app.di.modules

import com.dordanix.frogcam.features.mfa.advert.MfaAdvertVerificationUseCaseImpl
import app.model.annotation.ConstructorAnnotation
import f.a.d.a.a
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

private class AdvertUseCaseFactory(val module: f.a.c.a.a_2) : Function1<f.a.b.e.a_2, MfaAdvertVerificationUseCaseImpl> {
    override fun invoke(it: f.a.b.e.a_2): MfaAdvertVerificationUseCaseImpl {
        val constructor =
            MfaAdvertVerificationUseCaseImpl::class.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } } ?: MfaAdvertVerificationUseCaseImpl::class.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        return constructor?.javaConstructor?.let {
            constructor.javaConstructor!!.newInstance(*constructor.javaConstructor!!.parameterTypes.map { module.a(clazz = it) }
                .toTypedArray()) as MfaAdvertVerificationUseCaseImpl
        }
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${MfaAdvertVerificationUseCaseImpl::class}'")
    }
}
