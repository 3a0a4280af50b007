/*
 * Multi-factor authentication modes a User can have.
 */
package app.verification

enum class MfaType {

    NONE,
    SMS
}
