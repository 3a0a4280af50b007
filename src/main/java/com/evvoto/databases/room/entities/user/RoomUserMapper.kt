/*
 * Copies every field one to one between the app User and the stored RoomUser, in both directions.
 */
package com.evvoto.databases.room.entities.user

import app.user.User
import app.verification.MfaType

class RoomUserMapper {

    fun toRoomUser(user: User) = RoomUser(
        uuid = user.uuid,
        email = user.email,
        name = user.name,
        countryCode = user.countryCode,
        language = user.language,
        timeZone = user.timeZone,
        mfaType = user.mfaType,
        mfaPhoneNumber = user.mfaPhoneNumber
    )

    /**
     * The only change on the way back is that a stored null mfaType becomes MfaType.NONE, so
     * callers of map never get a null type.
     */
    fun map(user: RoomUser) = User(
        uuid = user.uuid,
        email = user.email,
        name = user.name,
        countryCode = user.countryCode,
        language = user.language,
        timeZone = user.timeZone,
        mfaType = user.mfaType ?: MfaType.NONE,
        mfaPhoneNumber = user.mfaPhoneNumber
    )
}
