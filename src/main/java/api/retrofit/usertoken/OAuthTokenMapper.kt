/*
 * Converts between the domain UserToken and OAuthTokenResponse, carrying the access and refresh
 * tokens, the lifetime and the issue time, with createdAt on the domain side mapping to issuedAt.
 */
package api.retrofit.usertoken

import api.retrofit.mapping.Mapper
import app.arch.binding.token.UserToken

class OAuthTokenMapper : Mapper<UserToken, OAuthTokenResponse> {

    override fun mapTo(entity: UserToken) = OAuthTokenResponse().apply {
        accessToken = entity.accessToken
        refreshToken = entity.refreshToken
        expiresIn = entity.expiresIn
        issuedAt = entity.createdAt
    }

    /**
     * The refresh token is passed last, after the issue time.
     */
    override fun mapFrom(entity: OAuthTokenResponse) = UserToken(entity.accessToken, entity.expiresIn, entity.issuedAt, entity.refreshToken)
}
