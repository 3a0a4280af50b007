/*
 * Retrofit endpoints for billing: outstanding invoices, checkouts still to be continued, and
 * assigning or accepting a subscription for a device. Each call returns an RxJava Single that
 * emits the parsed response body.
 */
package com.dordanix.frogcam.base.service

import io.reactivex.Single
import com.dordanix.frogcam.base.api.data.Checkout
import com.dordanix.frogcam.base.api.data.OutstandingInvoices
import com.dordanix.frogcam.base.api.data.device.DeviceInfoList
import com.dordanix.frogcam.base.api.data.Subscription
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BillingService {

    /**
     * The leading slash makes this path resolve from the host root and drop any path in the base
     * URL; the other paths here are appended to the base URL.
     */
    @GET("/videocloud/v1/user/outstandingInvoices")
    fun getOutstandingInvoices(): Single<OutstandingInvoices>

    @POST("videocloud/v1/user/devices/{deviceUuid}/assignSubscription")
    fun assignSubscription(
        @Path("deviceUuid") deviceUuid: String,
        @Query("subscriptionUuid") subscriptionUuid: String
    ): Single<Subscription>

    @GET("videocloud/v1/checkOuts/toBeContinued")
    fun getCheckOutsToBeContinued(): Single<Checkout>

    @GET("videocloud/v1/user/devices/acceptSubscription")
    fun acceptSubscription(@Query("subscriptionUuid") subscriptionUuid: String): Single<DeviceInfoList>

}
