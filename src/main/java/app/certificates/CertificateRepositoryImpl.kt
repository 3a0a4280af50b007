/*
 * Keeps a list of X.509 certificates that is fetched remotely, signature-checked, cached in memory
 * and saved locally. refreshRequired compares the locally saved signature with the remote one.
 * refreshData verifies the downloaded file as a whole and then each entry, replaces the in-memory
 * cache and writes both byte arrays. getData serves the cache or, when it is empty, parses the
 * saved file. Both paths share parseFromJson.
 */
package app.certificates

import app.certificate.CertificateData
import app.certificate.CertificateRepository
import app.config.environment.EnvironmentProvider
import app.model.CryptoCodec
import app.model.FileCacheStore
import app.model.PathResolver as UrlsProvider
import app.model.annotation.ConstructorAnnotation
import app.security.store.BytesSource as CertificateLoader
import app.security.store.BytesStore as CertificateWriter
import app.security.store.BytesVerifier as SignatureVerifier
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory

class CertificateRepositoryImpl
/**
 * certificateFactory defaults to an X.509 factory, so each entry's data must decode to an X.509
 * certificate.
 */
internal constructor(
    private val localLoader: CertificateLoader,
    private val remoteLoader: CertificateLoader,
    private val localWriter: CertificateWriter,
    private val directoryProvider: FileCacheStore,
    private val certificateFactory: CertificateFactory = CertificateFactory.getInstance("X.509"),
    private val base64Transformer: CryptoCodec,
    private val verifier: SignatureVerifier
) :
    CertificateRepository {

    // Written by refreshData and getData; getData treats an empty array as nothing loaded and
    // rereads the local file, including after a file with no entries.
    private var certificateDataCache = emptyArray<CertificateData>()

    @ConstructorAnnotation
    constructor(
        directoryProvider: FileCacheStore,
        base64Transformer: CryptoCodec,
        verifier: SignatureVerifier,
        urlsProvider: UrlsProvider,
        environmentProvider: EnvironmentProvider
    ) : this(
        CertificateLocalLoaderImpl(directoryProvider),
        CertificateRemoteLoaderImpl(urlsProvider, environmentProvider),
        CertificateLocalWriterImpl(directoryProvider),
        directoryProvider,
        base64Transformer = base64Transformer, verifier = verifier
    )

    // Both remote loads are Singles, so combineLatest emits one pair once both succeed; if either
    // fails, the refresh fails before any check.
    override fun refreshData(): Completable =
        Observables.combineLatest(
            remoteLoader.loadCertificates().toObservable(),
            remoteLoader.loadSignature().toObservable()
        )
            .flatMapCompletable { (fileByteArray, signatureByteArray) ->
                val signature = base64Transformer.encrypt(signatureByteArray)
                // The whole file is checked before it is parsed, so a file whose signature fails
                // never reaches parseFromJson.
                if (verifier.verify(fileByteArray, signature)) {
                    val certificateDataArray = parseFromJson(fileByteArray)
                    certificateDataArray
                        .forEach {
                            // Returning from the flatMapCompletable lambda aborts the whole
                            // refresh, leaving the cache and the local files unchanged.
                            val certificateSignature =
                                it.signature ?: return@flatMapCompletable Completable.error(
                                    IllegalStateException("No certificate signature available!")
                                )
                            val certificateContent = it.content
                            val isValidCertificateSignature =
                                verifier.verify(certificateContent, certificateSignature)
                            if (!isValidCertificateSignature) {
                                return@flatMapCompletable Completable.error(
                                    IllegalStateException("Invalid certificate signature!")
                                )
                            }
                        }
                    // The cache is replaced only after every entry passed, and before the writes,
                    // so in-memory data stays current even if saving fails.
                    certificateDataCache = certificateDataArray
                    // Certificates are written before the signature; on a write failure clearTemp
                    // runs without waiting, its own errors are dropped, and the refresh still
                    // completes.
                    localWriter
                        .saveCertificates(fileByteArray)
                        .andThen(localWriter.saveSignature(signatureByteArray))
                        // a failed write is cleaned up and then ignored
                        .doOnError { directoryProvider.clearTemp().onErrorComplete().subscribe() }
                        .onErrorComplete()
                } else {
                    Completable.error(IllegalStateException("Invalid file signature!"))
                }
            }

    // A failed local load becomes an empty array through EmptyOnErrorMapper, which forces a
    // refresh without calling the remote side.
    override fun refreshRequired(): Single<Boolean> =
        localLoader.loadSignature().onErrorReturn(EmptyOnErrorMapper).flatMap { signature ->
            if (signature.isEmpty()) {
                Single.just(true)
            } else {
                // True only when the bytes differ; equal local and remote signatures give false.
                remoteLoader.loadSignature().flatMap(SignatureChangeComparator(signature))
            }
        }

    override fun getData(): Single<Array<CertificateData>> {
        return if (certificateDataCache.isNotEmpty()) {
            Single.just(certificateDataCache)
        } else {
            // Load or parse errors reach the subscriber and leave the cache untouched.
            localLoader
                .loadCertificates()
                .map { parseFromJson(it) }
                .doOnSuccess { certificateDataArray -> certificateDataCache = certificateDataArray }
                .toObservable()
                .share()
                .singleOrError()
        }
    }

    // Expects a top-level "files" array of objects, each with one key used as the alias and
    // mapping to "data" and "sig" strings; two such objects yield two CertificateData in array
    // order. Missing keys or malformed JSON throw from org.json.
    private fun parseFromJson(byteArray: ByteArray): Array<CertificateData> {
        val certificatesData = mutableListOf<CertificateData>()
        // Empty input yields an empty array instead of a JSON parse error.
        if (byteArray.isEmpty()) {
            return certificatesData.toTypedArray()
        }
        val jsonString = byteArray.decodeToString()
        val jsonObject = JSONObject(jsonString)
        val jsonArray = jsonObject.getJSONArray("files")
        val length: Int = jsonArray.length()
        repeat(length) { index ->
            val certificateObject: JSONObject = jsonArray.getJSONObject(index)
            // Only the first name returned is read; further keys in an entry are ignored.
            val keyName: String = certificateObject.names().getString(0)
            val currentCertificate = certificateObject.getJSONObject(keyName)
            val cerData = currentCertificate.getString("data")
            // Stored as content so refreshData can check these bytes against the entry's
            // signature.
            val cerBytes = base64Transformer.encodeString(cerData)
            val cer = cerBytes.decodeToString()

            val cerSignatureData = currentCertificate.getString("sig")
            val cerSignatureBytes = base64Transformer.encodeString(cerSignatureData)

            val inputStream = ByteArrayInputStream(cer.toByteArray())
            val certificate =
                certificateFactory.generateCertificate(ByteArrayInputStream(cer.toByteArray()))
            inputStream.close()

            certificatesData.add(
                CertificateData(
                    certificate = certificate, alias = keyName, content = cerBytes,
                    signature = cerSignatureBytes
                )
            )
        }
        return certificatesData.toTypedArray()
    }

    // Lets refreshRequired treat any local load failure as an empty signature.
    private object EmptyOnErrorMapper : Function<Throwable, ByteArray> {
        override fun apply(it: Throwable): ByteArray = ByteArray(0)
    }

    private class SignatureChangeComparator(private val localSignatureBytes: ByteArray) :
        Function<ByteArray, Single<Boolean>> {
        override fun apply(remoteSignatureBytes: ByteArray): Single<Boolean> {
            return Single.just(!localSignatureBytes.contentEquals(remoteSignatureBytes))
        }
    }
}
