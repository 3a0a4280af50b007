package app.security.keystore

import app.arch.binding.token.UserToken

/**
 * The user token as the key store keeps it (as JSON).
 */
data class SecureUserToken(val accessToken: String, val expiresIn: Long, val createdAt: Long, val refreshToken: String) {

    object Converter {
        fun toUserToken(token: SecureUserToken) = UserToken(token.accessToken, token.expiresIn, token.createdAt, token.refreshToken)

        fun fromUserToken(token: UserToken) = SecureUserToken(token.accessToken, token.expiresIn, token.createdAt, token.refreshToken)
    }

    companion object {
        @JvmField
        val converter = Converter
    }
}
