/*
 * Supplies a User synchronously; the return type is non-null.
 */
package app.user

interface UserProvider {

    fun getUser(): User
}
