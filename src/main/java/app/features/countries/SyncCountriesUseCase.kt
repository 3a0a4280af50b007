/*
 * Declares a refresh of the stored country list that only signals completion.
 */
package app.features.countries

import io.reactivex.Completable

interface SyncCountriesUseCase {

    fun sync(): Completable

}
