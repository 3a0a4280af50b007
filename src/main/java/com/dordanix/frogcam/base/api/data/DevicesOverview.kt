/*
 * Bundles device configurations, orders and subscriptions in one Serializable object. Each field
 * defaults to an empty instance, so building it without arguments gives empty collections rather
 * than null.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import com.dordanix.frogcam.base.api.data.device.ConfigurationList
import java.io.Serializable

data class DevicesOverview (
    @SerializedName("devices")
    val devices: ConfigurationList = ConfigurationList(),
    @SerializedName("orders")
    var orders: Orders = Orders(),
    @SerializedName("subscriptions")
    var subscriptions: Subscriptions = Subscriptions()
) : Serializable
