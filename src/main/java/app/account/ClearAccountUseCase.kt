/*
 * Removes the current account and reports only completion or error.
 */
package app.account

import io.reactivex.Completable

interface ClearAccountUseCase {

    fun clear(): Completable
}
