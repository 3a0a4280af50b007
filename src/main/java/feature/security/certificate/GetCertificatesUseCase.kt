/*
 * Contract for fetching the stored certificate data as one array.
 */
package feature.security.certificate

import app.certificate.CertificateData
import io.reactivex.Single

interface GetCertificatesUseCase {
    fun fetchCertificates(): Single<Array<CertificateData>>
}
