/*
 * A marker annotation for constructors, kept at runtime so reflection can detect it.
 */
package app.model.annotation

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.CONSTRUCTOR

@Target(CONSTRUCTOR)
@Retention(RUNTIME)
annotation class ConstructorAnnotation
