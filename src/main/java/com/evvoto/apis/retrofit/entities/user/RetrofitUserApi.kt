package com.evvoto.apis.retrofit.entities.user

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface RetrofitUserApi {
    @GET("videocloud/v1/user/account")
    fun getAccount(): Single<RetrofitAccount>

    @PUT("videocloud/v1/user/timezone")
    fun updateTimezone(@Body body: RetrofitTimeZoneUpdateBody): Single<RetrofitUser>

    @POST("videocloud/v1/user/logout")
    fun logout(): Completable

    @FormUrlEncoded
    @POST("videocloud/v1/user/changePassword")
    fun changePassword(@Field("email") email: String,
                       @Field("oldPassword") oldPassword: String,
                       @Field("newPassword") newPassword: String): Completable

    @PUT("videocloud/v1/user/newsletter")
    fun subscribeNewsletter(@Query("subscribe") subscribe: Boolean): Single<Boolean>

    @POST("videocloud/v1/user/action")
    fun performUserAction(@Body action: RetrofitUserAction): Completable
}
