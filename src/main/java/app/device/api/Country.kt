package app.device.api

import java.io.Serializable

data class Country(val code: String, val name: String, val deviceKind: DeviceKind) : Serializable {

    // The hardware market sells cameras at retail; the other markets buy as wholesale
    val marketType: MarketType
        get() = if (deviceKind == DeviceKind.HARDWARE) MarketType.product else MarketType.wholesale
}
