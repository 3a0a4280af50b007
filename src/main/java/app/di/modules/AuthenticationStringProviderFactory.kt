package app.di.modules

import app.mfa.verification.VerificationTexts
import app.model.annotation.ConstructorAnnotation
import f.a.d.a.a
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

private class AuthenticationStringProviderFactory(val module: f.a.c.a.a_2) : Function1<f.a.b.e.a_2, VerificationTexts> {
    override fun invoke(it: f.a.b.e.a_2): VerificationTexts {

        val constructor =
            VerificationTexts::class.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } } ?: VerificationTexts::class.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        return constructor?.javaConstructor?.let { constructor.javaConstructor!!.newInstance(*constructor.javaConstructor!!.parameterTypes.map { module.a(clazz = it) }.toTypedArray()) as VerificationTexts }
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${VerificationTexts::class}'")
    }
}
