/*
 * Builds a lenient Gson that writes java.util.Date as its epoch-millisecond number and reads such
 * a number back, wraps it in a Retrofit GsonConverterFactory, and hands that factory to
 * CloudResponseConverterFactory; each call builds new instances.
 */
package com.evvoto.apis.retrofit.base.converters

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import java.util.Date
import retrofit2.converter.gson.GsonConverterFactory

class ConverterFactoryProvider {

    // Dates are exchanged as epoch milliseconds.
    internal fun gsonConverter():Gson = GsonBuilder()
            .setLenient()
            .registerTypeAdapter(Date::class.java, JsonDeserializer<Date> { jsonElement, _, _ ->
                val primitive = jsonElement.asJsonPrimitive
                // A JSON object or array fails at asJsonPrimitive, and a non-numeric primitive
                // fails here, so such a date aborts parsing of the whole body.
                val timestamp = primitive.asLong
                Date(timestamp)
            })
            .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { src: Date, _, _ -> JsonPrimitive(src.time) })
            .create()

    fun gsonConverterFactory():GsonConverterFactory {
        return GsonConverterFactory.create(gsonConverter())
    }

    fun cloudResponseConverter(gsonConverterFactory: GsonConverterFactory = gsonConverterFactory()) = CloudResponseConverterFactory(gsonConverterFactory)
}
