package com.dordanix.frogcam.base.utilities.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * A Broadcast receiver that checks for network connectivity changes and notifies [listener]
 *
 * @param listener Callback that will be notified of network changes
 */
class NetworkChangeReceiver(private val listener: NetworkListener) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context reaches the listener as null, the same as having no active network.
        val networkInfo = context?.let {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.activeNetworkInfo
        }
        // The listener is called on every broadcast, even when the info is null.
        listener.onNetworkChanged(networkInfo)
    }
}
