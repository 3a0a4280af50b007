/*
 * Country market kinds; Gson maps each one to its SerializedName wire code.
 */
package api.retrofit.countries

import com.google.gson.annotations.SerializedName

enum class CountryMarket {
    @SerializedName("NHW")
    NON_HARDWARE,
    @SerializedName("NHW_2")
    NON_HARDWARE_2,
    @SerializedName("HW")
    HARDWARE
}
