package app.certificate

import io.reactivex.Completable
import io.reactivex.Single

interface CertificateRepository {

    fun clearCertificates(): Completable

    fun fetchCertificates(): Single<Array<CertificateData>>

    fun hasCertificates(): Single<Boolean>
}
