package app.session.reset

interface ResetItem {
    fun getAddress(): String
}
