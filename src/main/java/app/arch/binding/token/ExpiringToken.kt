package app.arch.binding.token

/** A token that is valid for [expiresIn] seconds from [createdAt] (seconds). */
interface ExpiringToken {
    val expiresIn: Long
    val createdAt: Long
}
