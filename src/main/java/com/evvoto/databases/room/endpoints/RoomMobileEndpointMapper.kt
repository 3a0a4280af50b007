package com.evvoto.databases.room.endpoints

class RoomMobileEndpointMapper {
    fun toRoom(endpoint: com.evvoto.businesslogic.entities.notification.MobileEndpoint): MobileEndpoint
            = MobileEndpoint(endpoint.uuid, endpoint.applicationName, endpoint.createdAt, endpoint.name)
    fun toRoom(endpoints: Array<com.evvoto.businesslogic.entities.notification.MobileEndpoint>) = endpoints.map(this::toRoom).toTypedArray()
    fun toEndpoint(endpoint: MobileEndpoint): com.evvoto.businesslogic.entities.notification.MobileEndpoint
            = com.evvoto.businesslogic.entities.notification.MobileEndpoint(endpoint.uuid, endpoint.applicationName, endpoint.createdAt, endpoint.name)
    fun toEndpoint(endpoints: Array<MobileEndpoint>) = endpoints.map(this::toEndpoint).toTypedArray()
}
