package app.di.modules

import app.model.annotation.ConstructorAnnotation
import com.dordanix.frogcam.features.mfa.advert.MfaVerificationTextProvider
import f.a.d.a.a
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

private class AdvertStringProviderFactory2(val module: f.a.c.a.a_2) : Function1<f.a.b.e.a_2, MfaVerificationTextProvider> {
    override fun invoke(it: f.a.b.e.a_2): MfaVerificationTextProvider {
        val constructor =
            MfaVerificationTextProvider::class.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } } ?: MfaVerificationTextProvider::class.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC };
        return constructor?.javaConstructor?.let { constructor.javaConstructor!!.newInstance(*constructor.javaConstructor!!.parameterTypes.map { module.a(clazz = it) }.toTypedArray()) as MfaVerificationTextProvider }
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${MfaVerificationTextProvider::class}'")
    }
}
