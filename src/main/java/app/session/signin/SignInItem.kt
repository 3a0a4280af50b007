package app.session.signin

interface SignInItem {
    fun getName(): String
    fun getDescription(): String
}
