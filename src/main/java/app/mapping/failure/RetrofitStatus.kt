/*
 * Outcome flag of a response envelope, matched against exact uppercase JSON strings.
 */
package app.mapping.failure

import com.google.gson.annotations.SerializedName

enum class RetrofitStatus {

    @SerializedName("SUCCESS")
    SUCCESS,

    @SerializedName("FAILURE")
    FAILURE
}
