/*
 * Converts between the domain Account and the Room accounts row. The row stores only the user
 * uuid, the newsletter flag and the invoice address id, and the nested user and address are
 * rebuilt with their own mappers.
 */
package com.evvoto.databases.room.entities.user

import app.user.Account

class RoomAccountMapper(private val userMapper: RoomUserMapper = RoomUserMapper(), private val addressMapper: AddressMapper = AddressMapper()) {

    fun toRoomAccount(account: Account): com.evvoto.databases.room.entities.user.Account =
        com.evvoto.databases.room.entities.user.Account(account.user.uuid, account.isNewsletterSubscribed, account.invoiceAddress?.id)

    fun toAccount(
        account: com.evvoto.databases.room.entities.user.Account,
        user: RoomUser,
        roomAddress: RoomAddress?
    ): Account =
        Account(
            userMapper.map(user),
            account.newsletterSubscribed,
            roomAddress?.let { addressMapper.toAddress(it) }
        )
}
