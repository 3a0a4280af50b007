package app.device.api

enum class MarketType {
    product,
    wholesale
}
