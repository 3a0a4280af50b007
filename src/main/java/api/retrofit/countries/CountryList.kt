/*
 * A named, non-generic list type for the countries response body.
 */
package api.retrofit.countries

class CountryList : ArrayList<RetrofitCountry>()
