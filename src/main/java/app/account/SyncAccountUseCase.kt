/*
 * Refreshes the account from its source and reports only completion or error.
 */
package app.account

import io.reactivex.Completable

interface SyncAccountUseCase {

    fun sync(): Completable
}
