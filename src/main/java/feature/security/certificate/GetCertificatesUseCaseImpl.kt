/*
 * Fetches certificates by returning the repository's getData() result directly, with no extra
 * handling.
 */
package feature.security.certificate

import app.certificate.CertificateRepository

class GetCertificatesUseCaseImpl(private val repository: CertificateRepository) : GetCertificatesUseCase {

    override fun fetchCertificates() = repository.getData()
}
