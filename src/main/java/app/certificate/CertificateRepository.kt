/*
 * Declares asynchronous loading, refreshing and staleness checking for an array of
 * CertificateData.
 */
package app.certificate

import io.reactivex.Completable
import io.reactivex.Single

interface CertificateRepository {

    fun refreshData(): Completable

    fun getData(): Single<Array<CertificateData>>

    fun refreshRequired(): Single<Boolean>
}
