/*
 * Gson target for the user OAuth token JSON, adding a refresh token to the client-token shape.
 */
package api.retrofit.usertoken

import com.google.gson.annotations.SerializedName

import java.util.concurrent.TimeUnit

class OAuthTokenResponse {

    // region Properties

    @SerializedName("access_token")
    var accessToken: String = ""

    @SerializedName("refresh_token")
    var refreshToken: String = ""

    @SerializedName("expires_in")
    var expiresIn: Long = 0

    /**
     * Holds the current epoch seconds from the moment the object is created, since no JSON key is
     * declared for it.
     */
    var issuedAt: Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

    // endregion
}
