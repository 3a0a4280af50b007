package com.evvoto.databases.room.entities.user

import com.evvoto.businesslogic.entities.user.Account

class RoomAccountMapper(private val userMapper: UserMapper = UserMapper(), private val addressMapper: AddressMapper = AddressMapper()) {

    fun toRoomAccount(account: Account): com.evvoto.databases.room.entities.user.Account =
        com.evvoto.databases.room.entities.user.Account(account.user.uuid, account.newsletterSubscribed, account.invoiceAddress?.id)

    fun toAccount(
        account: com.evvoto.databases.room.entities.user.Account,
        user: RoomUser,
        roomAddress: RoomAddress?
    ): Account =
        Account(
            userMapper.toUser(user),
            account.newsletterSubscribed,
            roomAddress?.let { addressMapper.toAddress(it) }
        )
}
