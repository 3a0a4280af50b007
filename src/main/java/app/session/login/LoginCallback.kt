/*
 * Reports a login result as a success flag together with a User.
 */
package app.session.login

import app.user.User

interface LoginCallback {
    fun onResult(isSuccess: Boolean, reason: User)
}
