/*
 * Supplies a hint and a description string for sign-in.
 */
package app.session.signin

interface SignInItem {
    fun getHint(): String
    fun getDescription(): String
}
