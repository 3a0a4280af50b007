/*
 * Synchronises the account and reports only completion or error.
 */
package app.account

import io.reactivex.Completable

interface AccountSync {

    fun sync(): Completable
}
