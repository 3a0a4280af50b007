/*
 * Copies uuid, applicationName, createdAt and name field for field between the domain
 * MobileEndpoint and the Room MobileEndpoint, singly or as arrays.
 */
package com.evvoto.databases.room.endpoints

class RoomMobileEndpointMapper {
    fun toRoom(endpoint: app.endpoint.MobileEndpoint): MobileEndpoint
            = MobileEndpoint(endpoint.uuid, endpoint.applicationName, endpoint.createdAt, endpoint.name)
    /**
     * Array order is kept, which sync relies on to match row ids by index.
     */
    fun toRoom(endpoints: Array<app.endpoint.MobileEndpoint>) = endpoints.map(this::toRoom).toTypedArray()
    fun toEndpoint(endpoint: MobileEndpoint): app.endpoint.MobileEndpoint
            = app.endpoint.MobileEndpoint(endpoint.uuid, endpoint.applicationName, endpoint.createdAt, endpoint.name)
    fun toEndpoint(endpoints: Array<MobileEndpoint>) = endpoints.map(this::toEndpoint).toTypedArray()
}
