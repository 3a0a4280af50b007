package app.di.modules

import app.model.annotation.ConstructorAnnotation
import app.mfa.settings.MfaVerificationTextsImpl
import f.a.d.a.a
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

private class SettingsStringProviderFactory(val module: f.a.c.a.a_2) : Function1<f.a.b.e.a_2, MfaVerificationTextsImpl> {
    override fun invoke(it: f.a.b.e.a_2): MfaVerificationTextsImpl {
        val constructor = MfaVerificationTextsImpl::class.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } }
            ?: MfaVerificationTextsImpl::class.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        return constructor?.javaConstructor?.let { constructor.javaConstructor!!.newInstance(*constructor.javaConstructor!!.parameterTypes.map { module.a(clazz = it) }.toTypedArray()) as MfaVerificationTextsImpl }
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${MfaVerificationTextsImpl::class}'")
    }
}
