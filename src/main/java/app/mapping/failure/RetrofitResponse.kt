/*
 * Generic Gson envelope that pairs a status with a typed payload. Both stay null until Gson fills
 * them, and outside code can only read them.
 */
package app.mapping.failure

import com.google.gson.annotations.SerializedName

class RetrofitResponse<T> {

    // region Properties

    @SerializedName("status")
    var status: RetrofitStatus? = null
        private set

    @SerializedName("response")
    var response: T? = null
        private set

    // endregion
}
