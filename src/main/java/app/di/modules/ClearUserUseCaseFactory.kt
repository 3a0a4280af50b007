package app.di.modules

import app.account.AccountDaoClearer
import app.model.annotation.ConstructorAnnotation
import f.a.d.a.a
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal class ClearUserUseCaseFactory(private val definition: f.a.c.a.a_2) : (f.a.b.e.a_2) -> AccountDaoClearer {
    override fun invoke(it: f.a.b.e.a_2): AccountDaoClearer {
        val kClazz = AccountDaoClearer::class
        // Use the constructor carrying the marker annotation, otherwise the first public one
        val firstConstructor = kClazz.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } } ?: kClazz.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        val javaConstructor = firstConstructor?.javaConstructor ?: error("No designated constructor annotation nor public constructor found for class '$kClazz'")
        return javaConstructor.newInstance(
            *javaConstructor.parameterTypes
                .map { javaClass -> definition.a(clazz = javaClass) }
                .toTypedArray()
        )
    }
}
