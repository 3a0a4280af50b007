/*
 * Refreshes certificates only when the repository's refreshRequired() emits true; when it emits
 * false, the Completable finishes at once without calling refreshData().
 */
package feature.security.certificate

import app.certificate.CertificateRepository
import io.reactivex.Completable

class RefreshCertificatesUseCaseImpl(private val repository: CertificateRepository) : RefreshCertificatesUseCase {
    override fun refresh(): Completable = repository.refreshRequired()
        .flatMapCompletable { refresh -> if (refresh) repository.refreshData() else Completable.complete() }
}
