package com.dordanix.frogcam.base.utilities.network

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build

class WifiBandChecker {
    private val unitGhz = "GHz"
    private val unitMhz = "MHz"
    private val unitHz = "Hz"

    fun isLollipopOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    /**
     * Check Wi-Fi band is 2.4GHz or not
     * @return true for 2.4GHz, false otherwise
     */
    fun isOn24GhzBand(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            // WifiInfo reports the frequency in MHz; divide it down to whole GHz
            var frequencyMhz = 1
            // The unit is fixed to MHz here, so the frequency is always divided by 1000.
            when ("MHz") {
                unitGhz -> frequencyMhz = 1
                unitMhz -> frequencyMhz = 1000
                unitHz -> frequencyMhz = 1000000
            }
            // Integer division, e.g. 2412 / 1000 = 2, so anything from 2000 to 2999 MHz counts as
            // 2.4 GHz.
            wifiInfo.frequency / frequencyMhz == 2
        } else {
            // Before Lollipop this always reports not 2.4 GHz.
            false
        }
    }

    /**
     * Check if a Wi-Fi network supports 5GHz band or not based on SSID of the network. And it works
     * only with some Wi-Fi routers
     */
    fun isFiveGhzSsid(ssid: String): Boolean {
        // Any '5' anywhere in the SSID counts as a match.
        return ssid.contains("5", true)
    }
}
