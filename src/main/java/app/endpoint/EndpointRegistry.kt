/*
 * Links a User to an endpoint id or unlinks it, and exposes an id that may be null.
 */
package app.endpoint

import app.user.User

interface EndpointRegistry {

    fun subscribeUserWithId(user: User, endpointId: String)

    fun unsubscribeUser(user: User)

    val id: String?
}
