/*
 * Registers Koin singletons for certificate storage, byte signature checks, SSL trust and the
 * certificate use cases, each bound to its interface, built on first request and then shared.
 */
package app.di.modules

import org.koin.experimental.builder.create
import app.certificate.CertificateRepository
import app.certificates.CertificateRepositoryImpl
import app.certificates.SignatureVerifierImpl
import app.security.ssl.SslTrustManager
import app.security.ssl.CombinedSslTrustManager as TrustManagerImpl
import app.security.store.BytesVerifier
import feature.security.certificate.GetCertificatesUseCase
import feature.security.certificate.GetCertificatesUseCaseImpl
import feature.security.certificate.RefreshCertificatesUseCase
import feature.security.certificate.RefreshCertificatesUseCaseImpl
import org.koin.dsl.module.module

val securityModule = module {
    single<CertificateRepository> {
        // Each get() resolves one constructor argument by its type, so all five must be defined in
        // a loaded module or this fails on first use.
        CertificateRepositoryImpl(
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // create() picks the annotated designated constructor, else a public one, and resolves its parameters
    single<BytesVerifier> {
        create<SignatureVerifierImpl>()
    }

    single<SslTrustManager> {
        // TrustManagerImpl is the import alias for CombinedSslTrustManager.
        create<TrustManagerImpl>()
    }

    single<GetCertificatesUseCase> {
        create<GetCertificatesUseCaseImpl>()
    }

    single<RefreshCertificatesUseCase> {
        create<RefreshCertificatesUseCaseImpl>()
    }
}
