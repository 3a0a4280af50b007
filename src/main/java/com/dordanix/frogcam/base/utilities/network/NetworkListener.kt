/*
 * Callback that receives network info on each change, possibly null.
 */
package com.dordanix.frogcam.base.utilities.network

import android.net.NetworkInfo

interface NetworkListener {
    fun onNetworkChanged(networkInfo: NetworkInfo?)
}
