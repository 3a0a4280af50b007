package com.evvoto.apis.retrofit.entities.user

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface RetrofitUsersApi {
    @POST("videocloud/v1/users")
    fun createUser(@Body body: RetrofitCreateUserBody): Single<RetrofitUser>

    @POST("videocloud/v1/users/resetPassword")
    fun requestResetPasswordMail(@Query("email") email: String): Completable
}
