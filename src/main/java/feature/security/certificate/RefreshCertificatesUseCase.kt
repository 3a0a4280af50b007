/*
 * Contract for refreshing certificates, reported as a Completable.
 */
package feature.security.certificate

import io.reactivex.Completable

interface RefreshCertificatesUseCase {
    fun refresh(): Completable
}
