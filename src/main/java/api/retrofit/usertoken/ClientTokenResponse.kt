/*
 * Gson target for the client-token endpoint's JSON body.
 */
package api.retrofit.usertoken

import com.google.gson.annotations.SerializedName

import java.util.concurrent.TimeUnit

class ClientTokenResponse {

    // region Properties

    @SerializedName("access_token")
    var accessToken: String = ""

    @SerializedName("expires_in")
    var expiresIn: Long = 0

    /**
     * Set to the current time in whole epoch seconds when the object is built, for example 1234567
     * ms becomes 1234.
     */
    var issuedAt: Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

    // endregion
}
