package app.endpoint

import app.user.User

interface EndpointRegistry {

    fun subscribeUserWithId(user: User, id: String)

    fun unsubscribeUser(user: User)

    val id: String?
}
