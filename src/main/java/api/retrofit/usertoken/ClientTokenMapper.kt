/*
 * Copies a client token between the domain ClientToken and its Gson response, with the domain
 * createdAt value going into issuedAt and back.
 */
package api.retrofit.usertoken

import api.retrofit.mapping.Mapper
import app.arch.binding.token.ClientToken

class ClientTokenMapper : Mapper<ClientToken, ClientTokenResponse> {

    override fun mapTo(entity: ClientToken) = ClientTokenResponse().apply {
        accessToken = entity.accessToken
        expiresIn = entity.expiresIn
        issuedAt = entity.createdAt
    }

    override fun mapFrom(entity: ClientTokenResponse) = ClientToken(entity.accessToken, entity.expiresIn, entity.issuedAt)
}
