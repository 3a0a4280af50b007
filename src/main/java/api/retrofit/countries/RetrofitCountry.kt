/*
 * Wire form of one country; Gson fills it from the countryCode, countryName and market keys.
 */
package api.retrofit.countries

import com.google.gson.annotations.SerializedName

data class RetrofitCountry(
        @SerializedName("countryCode") val code: String,
        @SerializedName("countryName") val name: String,
        @SerializedName("market") val market: CountryMarket)
