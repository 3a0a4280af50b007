/*
 * Pairs a field name with its error message, with data-class equality.
 */
package app.arch.binding.error

data class CloudFailureFieldError (val field: String, val message: String)
