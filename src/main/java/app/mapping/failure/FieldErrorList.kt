/*
 * A named list of wire-format field errors, giving Gson a concrete element type.
 */
package app.mapping.failure

class FieldErrorList : ArrayList<RetrofitCloudFailureFieldError>()
