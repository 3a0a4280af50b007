package app.arch.binding.error

/** The error answer of the backend: its key (code), message, field errors and, for a login that needs MFA, the MFA token. */
data class CloudFailureEntity(
    val code: String,
    val message: String?,
    val fieldErrors: FieldErrors?,
    val mfaToken: String?,
    val mfaType: String? = null,
    val phoneNumber: String? = null
)
