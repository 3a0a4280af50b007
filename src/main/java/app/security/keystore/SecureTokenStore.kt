/*
 * Persists the user token, the user id, each user's device uuid and mobile endpoint id, and a
 * cloud messaging registration id tied to the app version code, as secret-key entries in a
 * password-protected key store file in private app storage, while the client token lives only in
 * memory. Each string is turned into bytes, wrapped in a SecretKeySpec and stored under a fixed or
 * derived alias, and reading decodes the entry's encoded bytes back to a string. Construction
 * loads the file before filling the in-memory fields from it, and each mutating method rewrites
 * the whole file right after changing an entry. Key store errors are swallowed, except load
 * errors, which are logged to Crashlytics. The user token is kept as JSON of a SecureUserToken
 * built by its converter.
 */
package app.security.keystore

import android.content.Context
import android.content.pm.PackageManager
import app.arch.binding.token.ClientToken
import app.arch.binding.token.ClientTokenRepository
import app.arch.binding.token.UserToken
import app.arch.binding.token.UserTokenRepository
import app.drawable.FrogCamApplication
import app.endpoint.EndpointRegistry
import app.user.User
import com.crashlytics.android.Crashlytics
import com.dordanix.frogcam.base.utilities.Gson
import io.reactivex.Completable
import io.reactivex.Maybe
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Token store that keeps the user token and the user, device, mobile endpoint and cloud messaging ids
 * in a key store file in the app's private files.
 *
 *
 * The client token is only held in memory.
 */
class SecureTokenStore(context: Context) : FrogCamApplication.ApplicationDataHolder, ClientTokenRepository, UserTokenRepository, EndpointRegistry {

    /**
     * Application context taken in init; used for package info and for the private file streams.
     */
    private val appContext: Context
    /**
     * Stays null if initKeyStore finds no key store type; every use goes through ?., so reads then
     * yield null and writes do nothing.
     */
    private var keyStore: KeyStore? = null

    var cloudMessagingRegistrationId: String? = null
        set(cloudMessagingRegistrationId) {
            field = cloudMessagingRegistrationId
            if (keyStore != null) {
                saveCloudMessagingRegistrationId(cloudMessagingRegistrationId)
            }
        }
    /**
     * Cache of the current user id; getUserId falls back to the "user-id" entry while this is
     * null.
     */
    private var userId: String? = null

    private var clientToken: ClientToken? = null

    /**
     * Changed only by init, saveUserToken and deleteUserToken.
     */
    var userToken: UserToken? = null
        private set

    /**
     * The device uuid stored for the current user.
     */
    var deviceUuid: String? = null
        private set

    /**
     * The mobile endpoint id stored for the current user.
     */
    private var mobileEndpointId: String? = null

    /**
     * Endpoint id of the current user, refreshed by setUserId, subscribeUserWithId and
     * unsubscribeUser.
     */
    override val id: String?
        get() = mobileEndpointId

    private val cloudMessagingRegistrationIdAlias: String
        get() {
            // Stays Int.MIN_VALUE when the package cannot be found, giving the alias
            // "gcm-registration-id--2147483648".
            var versionCode = Int.MIN_VALUE
            try {
                versionCode = appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
            }

            // Version code 42 gives "gcm-registration-id-42", so after a version change the
            // earlier entry is not found and the stored id reads as null.
            return "gcm-registration-id-" + versionCode
        }

    /**
     * Whether the data the application needs is available.
     *
     * @return always true for this store.
     */
    override val isHasRequiredApplicationDataAvailable: Boolean
        get() = true

    /**
     * Order matters: the file must be loaded before any entry is read, and the token is read
     * before the user id because an unreadable token triggers saveUserToken(null), which also
     * deletes the stored user id, so getUserId then returns null.
     */
    init {
        appContext = context.applicationContext
        loadKeyStore()

        userToken = keyStoreUserToken
        cloudMessagingRegistrationId = getKeyStoreCloudMessagingRegistrationId()
        // getUserId reads the stored id, and setUserId writes it back, saves the file and loads
        // that user's endpoint id and device uuid.
        setUserId(getUserId())
    }

    /**
     * The cache is updated before the write, so it holds the new id even if setKeyEntry fails; a
     * null id deletes the entry. The file is saved in both cases.
     */
    private fun storeUserId(userId: String?) {
        this.userId = userId

        if (userId != null) {
            var accessTokenBytes = userId.toByteArray()

            val secretKey = SecretKeySpec(accessTokenBytes, "AES")

            try {
                keyStore?.setKeyEntry("user-id", secretKey, keyStorePassword, null)
            } catch (e: KeyStoreException) {
            }

        } else {
            try {
                keyStore?.deleteEntry("user-id")
            } catch (e: KeyStoreException) {
            }

        }

        saveKeyStore()
    }

    /**
     * Access the cloud messaging registration id stored for the current app version in the key store.
     *
     * @return the stored registration id, or null if there is none
     */
    private fun getKeyStoreCloudMessagingRegistrationId(): String? {
        // Returns null when there is no entry for the current version, when the entry is not a
        // secret key, or when the key store throws.
        val alias = cloudMessagingRegistrationIdAlias

        var key: SecretKey? = null
        try {
            key = keyStore?.getKey(alias, keyStorePassword) as? SecretKey
        } catch (e: KeyStoreException) {
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: UnrecoverableKeyException) {
        }

        var cloudMessagingRegistrationId: String? = null
        if (key != null) {
            // Kotlin's toByteArray() and String(ByteArray) both default to UTF-8, so this returns
            // the text that was stored.
            cloudMessagingRegistrationId = String(key.encoded)
        }

        return cloudMessagingRegistrationId
    }

    /**
     * Access the user token from the keystore
     *
     * @return the user token data
     */
    private val keyStoreUserToken: UserToken?
        get() {
            var key: SecretKey? = null
            try {
                key = keyStore?.getKey(USER_TOKEN_ALIAS, keyStorePassword) as? SecretKey
            } catch (e: KeyStoreException) {
            } catch (e: NoSuchAlgorithmException) {
            } catch (e: UnrecoverableKeyException) {
            }

            var userToken: UserToken? = null
            if (key != null) {
                val userTokenJson = String(key.encoded)

                try {
                    val secureUserToken = Gson.get().fromJson<SecureUserToken>(userTokenJson, SecureUserToken::class.java)
                    // Any exception from parsing or conversion, including a null result passed to
                    // the converter, lands in the catch below.
                    userToken = SecureUserToken.converter.toUserToken(secureUserToken)
                } catch (e: Exception) {
                    //the stored user token could not be read, so it is removed
                    saveUserToken(null)
                }

            }

            return userToken
        }

    private fun initKeyStore() {
        try {
            // JCEKS is tried first because it can hold secret-key entries.
            keyStore = KeyStore.getInstance("JCEKS")
        } catch (e: KeyStoreException) {
        }

        // The default type is used only when getInstance threw for JCEKS.
        if (keyStore == null) {
            try {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            } catch (e: KeyStoreException) {
            }

        }
    }

    private fun loadKeyStore() {
        val keyStoreFile = appContext.getFileStreamPath("frogCam")

        initKeyStore()

        // An existing file is read into the key store; otherwise an empty key store is created.
        if (keyStoreFile.exists()) {
            var keyStoreInputStream: InputStream? = null
            try {
                keyStoreInputStream = appContext.openFileInput("frogCam")
            } catch (e: FileNotFoundException) {
            }

            try {
                // If opening the stream failed, this is load(null, …), which creates an empty
                // store. If load throws, the key store stays unloaded, and later entry calls throw
                // KeyStoreException, which callers ignore.
                keyStore?.load(keyStoreInputStream, keyStorePassword)
            } catch (e: IOException) {
                Crashlytics.logException(e)
            } catch (e: NoSuchAlgorithmException) {
                Crashlytics.logException(e)
            } catch (e: CertificateException) {
                Crashlytics.logException(e)
            }

            if (keyStoreInputStream != null) {
                try {
                    keyStoreInputStream.close()
                } catch (e: IOException) {
                }

            }
        } else {
            try {
                // Initialises an empty store so entries can be set before the first save.
                keyStore?.load(null, keyStorePassword)
            } catch (e: IOException) {
                Crashlytics.logException(e)
            } catch (e: NoSuchAlgorithmException) {
                Crashlytics.logException(e)
            } catch (e: CertificateException) {
                Crashlytics.logException(e)
            }

        }
    }

    private fun saveKeyStore() {
        var keyStoreOutputStream: OutputStream? = null
        try {
            // Mode 0 is Context.MODE_PRIVATE, which replaces the file, so each save writes every
            // entry again.
            keyStoreOutputStream = appContext.openFileOutput("frogCam", 0)
        } catch (e: FileNotFoundException) {
        }

        try {
            keyStore?.store(keyStoreOutputStream, keyStorePassword)
        } catch (e: IOException) {
        } catch (e: KeyStoreException) {
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: CertificateException) {
        }

        if (keyStoreOutputStream != null) {
            try {
                keyStoreOutputStream.close()
            } catch (e: IOException) {
            }

        }
    }

    /**
     * All work happens before returning, not on subscription, and the Completable completes even
     * when storing failed.
     */
    override fun saveUserToken(userToken: UserToken?): Completable {
        if (userToken == null) {
            deleteUserToken()
        } else {
            val secureUserToken = SecureUserToken.converter.fromUserToken(userToken)
            val userTokenJson = Gson.get().toJson(secureUserToken)

            val accessTokenBytes = userTokenJson.toByteArray()

            val secretKey = SecretKeySpec(accessTokenBytes, "AES")

            try {
                keyStore?.setKeyEntry(USER_TOKEN_ALIAS, secretKey, keyStorePassword, null)
                // Updated only after setKeyEntry returns without throwing.
                this.userToken = userToken
            } catch (e: KeyStoreException) {
            }

            saveKeyStore()
        }
        return Completable.complete()
    }

    /**
     * For user id "abc" this loads the entries "mobile-endpoint-abc" and "user-device-abc".
     */
    fun setUserId(userId: String?) {
        storeUserId(userId)

        if (userId != null) {
            mobileEndpointId = getKeyStoreMobileEndpointIdForUser(userId)
            deviceUuid = getKeyStoreDeviceUuidForUser(userId)
        } else {
            // A null id clears both per-user fields; the next line copies the null already in
            // deviceUuid.
            deviceUuid = null
            mobileEndpointId = deviceUuid
        }
    }

    /**
     * Also clears the user id and the per-user fields through setUserId(null). If deleteEntry
     * throws, the rest of the try is skipped, but the file is still saved.
     */
    fun deleteUserToken() {
        try {
            keyStore?.deleteEntry(USER_TOKEN_ALIAS)
            userToken = null

            setUserId(null)
        } catch (e: KeyStoreException) {
        }

        saveKeyStore()
    }

    /**
     * Access the user id, loading it from the key store when it is not known yet.
     */
    fun getUserId(): String? {
        // Reads the key store only while the cache is empty; a found value is cached for later
        // calls.
        if (userId == null) {
            var key: SecretKey? = null
            try {
                key = keyStore?.getKey("user-id", keyStorePassword) as? SecretKey
            } catch (e: KeyStoreException) {
            } catch (e: NoSuchAlgorithmException) {
            } catch (e: UnrecoverableKeyException) {
            }

            if (key != null) {
                userId = String(key.encoded)
            }
        }

        return userId
    }

    /**
     * Same lookup as the endpoint and registration id reads, under "user-device-<userId>"; returns
     * null when the entry is missing or unreadable.
     */
    private fun getKeyStoreDeviceUuidForUser(userId: String): String? {
        var deviceAlias = getDeviceAliasForUser(userId)

        var key: SecretKey? = null
        try {
            key = keyStore?.getKey(deviceAlias, keyStorePassword) as? SecretKey
        } catch (e: KeyStoreException) {
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: UnrecoverableKeyException) {
        }

        var storedDeviceUuid: String? = null
        if (key != null) {
            storedDeviceUuid = String(key.encoded)
        }

        return storedDeviceUuid
    }

    private fun getKeyStoreMobileEndpointIdForUser(userId: String): String? {
        val mobileEndpointAlias = getMobileEndpointAliasForUser(userId)

        var key: SecretKey? = null
        try {
            key = keyStore?.getKey(mobileEndpointAlias, keyStorePassword) as? SecretKey
        } catch (e: KeyStoreException) {
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: UnrecoverableKeyException) {
        }

        var mobileEndpointUuid: String? = null
        if (key != null) {
            mobileEndpointUuid = String(key.encoded)
        }

        return mobileEndpointUuid
    }

    /**
     * Emits the token held at call time, or completes empty when none is set; nothing survives a
     * new instance.
     */
    override fun getClientToken(): Maybe<ClientToken> {
        val token = clientToken
        return if (token == null) Maybe.empty() else Maybe.just(token)
    }

    /**
     * Memory only; null clears the token.
     */
    override fun saveClientToken(clientToken: ClientToken?): Completable {
        this.clientToken = clientToken
        return Completable.complete()
    }

    /**
     * A null user clears the user id and per-user fields.
     */
    fun setUserIdFromUser(user: User?) {
        setUserId(if (user == null) null else user.uuid)
    }

    /**
     * A snapshot at call time: a later change to userToken is not emitted to an earlier
     * subscriber.
     */
    override fun observeUserToken(): Maybe<UserToken> {
        val token = userToken
        return if (token == null) Maybe.empty() else Maybe.just(token)
    }

    fun setDeviceUuidForUser(user: User, deviceUuid: String?) {
        setDeviceUuidForUserId(user.uuid, deviceUuid)
    }

    /**
     * The entry goes under the given user's alias, but mobileEndpointId is set whether or not that
     * user is the current one.
     */
    override fun subscribeUserWithId(user: User, endpointId: String) {
        val mobileEndpointUuidBytes = endpointId.toByteArray()

        val mobileEndpointAliasSecretKey = SecretKeySpec(mobileEndpointUuidBytes, "AES")

        val mobileEndpointAlias = getMobileEndpointAliasForUser(user.uuid)
        try {
            keyStore?.setKeyEntry(mobileEndpointAlias, mobileEndpointAliasSecretKey, keyStorePassword, null)
            this.mobileEndpointId = endpointId
        } catch (e: KeyStoreException) {
        }

        saveKeyStore()
    }

    /**
     * Clears mobileEndpointId only if deleteEntry does not throw; the file is saved either way.
     */
    override fun unsubscribeUser(user: User) {
        val mobileEndpointAlias = getMobileEndpointAliasForUser(user.uuid)
        try {
            keyStore?.deleteEntry(mobileEndpointAlias)
            this.mobileEndpointId = null
        } catch (e: KeyStoreException) {
        }

        saveKeyStore()
    }

    /**
     * "mobile-endpoint-" followed by the user id, one entry per user.
     */
    private fun getMobileEndpointAliasForUser(userId: String): String {
        return "mobile-endpoint-$userId"
    }

    /**
     * "user-device-" followed by the user id, one entry per user.
     */
    private fun getDeviceAliasForUser(userId: String): String {
        return "user-device-$userId"
    }

    /**
     * Stores the registration id in the key store, or removes it when it is null.
     *
     * @param registrationId new id
     */
    private fun saveCloudMessagingRegistrationId(registrationId: String?) {
        // Both branches use the alias for the current version code, so only that version's entry
        // is removed or replaced.
        if (registrationId == null) {
            val alias = cloudMessagingRegistrationIdAlias

            try {
                keyStore?.deleteEntry(alias)
            } catch (e: KeyStoreException) {
            }

            saveKeyStore()
        } else {
            val registrationIdBytes = registrationId.toByteArray()

            val registrationIdAliasSecretKey = SecretKeySpec(registrationIdBytes, "AES")

            val alias = cloudMessagingRegistrationIdAlias
            try {
                keyStore?.setKeyEntry(alias, registrationIdAliasSecretKey, keyStorePassword, null)
            } catch (e: KeyStoreException) {
            }

            saveKeyStore()
        }
    }

    /**
     * A null uuid deletes the user's entry. Otherwise deviceUuid is set after a successful write,
     * even when userId is not the current user's.
     */
    fun setDeviceUuidForUserId(userId: String, deviceUuid: String?) {
        if (deviceUuid == null) {
            deleteDeviceUuidForUserId(userId)
        } else {
            val mobileEndpointUuidBytes = deviceUuid.toByteArray()

            val mobileEndpointAliasSecretKey = SecretKeySpec(mobileEndpointUuidBytes, "AES")

            val deviceAlias = getDeviceAliasForUser(userId)
            try {
                keyStore?.setKeyEntry(deviceAlias, mobileEndpointAliasSecretKey, keyStorePassword, null)
                this.deviceUuid = deviceUuid
            } catch (e: KeyStoreException) {
            }

            saveKeyStore()
        }
    }

    /**
     * Clears deviceUuid only when deleteEntry succeeds; the file is saved in every case.
     */
    fun deleteDeviceUuidForUserId(userId: String) {
        val deviceAlias = getDeviceAliasForUser(userId)
        try {
            keyStore?.deleteEntry(deviceAlias)
            this.deviceUuid = null
        } catch (e: KeyStoreException) {
        }

        saveKeyStore()
    }

    fun deleteDeviceUuidForUser(user: User) {
        deleteDeviceUuidForUserId(user.uuid)
    }

    companion object {

        /**
         * Fixed alias, so only one user token is stored at a time, not one per user.
         */
        private const val USER_TOKEN_ALIAS = "user-token"

        //password of the key store file and of its entries
        private val keyStorePassword = charArrayOf('c', 'h', 'a', 'n', 'g', 'e', 'm', 'e')
    }
}
