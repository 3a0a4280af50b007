/*
 * Retrofit declaration of the countries GET endpoint, sending the language as a query parameter.
 */
package api.retrofit.countries

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface RetrofitCountriesApi {
    @GET("videocloud/v1/users/countries")
    fun fetchCountries(@Query("language") languageCode: String): Single<CountryList>
}
