/*
 * Translates one-to-one between domain DeviceKind and wire CountryMarket, in both directions.
 */
package api.retrofit.countries

import api.retrofit.mapping.Mapper
import app.device.api.DeviceKind

class CountryMarketMapper : Mapper<DeviceKind, CountryMarket> {
    /**
     * Each when is an exhaustive expression, so a new constant in either enum fails compilation
     * here until it is mapped.
     */
    override fun mapTo(entity: DeviceKind) = when (entity) {
        DeviceKind.HARDWARE -> CountryMarket.HARDWARE
        DeviceKind.NON_HARDWARE -> CountryMarket.NON_HARDWARE
        DeviceKind.NON_HARDWARE_2 -> CountryMarket.NON_HARDWARE_2
    }

    override fun mapFrom(entity: CountryMarket) = when (entity) {
        CountryMarket.HARDWARE -> DeviceKind.HARDWARE
        CountryMarket.NON_HARDWARE -> DeviceKind.NON_HARDWARE
        CountryMarket.NON_HARDWARE_2 -> DeviceKind.NON_HARDWARE_2
    }
}
