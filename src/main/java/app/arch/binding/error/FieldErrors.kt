/*
 * A mutable list of field errors with full ArrayList behavior.
 */
package app.arch.binding.error

class FieldErrors : ArrayList<CloudFailureFieldError>()
