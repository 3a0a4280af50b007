/*
 * Supplies a title and a description string for registration.
 */
package app.session.register

interface RegisterItem {
    fun getTitle(): String
    fun getDescription(): String
}
