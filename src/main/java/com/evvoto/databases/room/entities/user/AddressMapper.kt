/*
 * Copies the id and mobile phone number between the domain Address and RoomAddress, in both
 * directions.
 */
package com.evvoto.databases.room.entities.user

import app.user.Address

class AddressMapper {

    fun map(address: Address): RoomAddress =
        RoomAddress(address.id, address.mobilePhoneNumber)

    fun toAddress(address: RoomAddress): Address = Address(address.id, address.mobilePhoneNumber)
}
