/*
 * Wraps a possibly null value that can be built only through empty or of.
 */
package app.arch.binding.optional

data class Optional<T> private constructor(
  val value: T?
) {

  companion object Factory {
    fun <T> empty() = Optional<T>(null)
    fun <T> of(value: T): Optional<T> = Optional(value)
  }
}
