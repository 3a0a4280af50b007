package app.endpoint

import app.user.User

interface EndpointRegistry {

    fun subscribe(user: User, id: String)

    fun saveToken(user: User)

    fun getId(): String
}
