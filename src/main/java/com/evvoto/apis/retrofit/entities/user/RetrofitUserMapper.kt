package com.evvoto.apis.retrofit.entities.user

import api.retrofit.mapping.Mapper
import app.user.User
import app.verification.MfaType

class RetrofitUserMapper : Mapper<User, RetrofitUser> {

    override fun mapTo(entity: User) = RetrofitUser(entity.uuid, entity.email, entity.name, entity.countryCode,
            entity.language, entity.timeZone, entity.mfaType, entity.mfaPhoneNumber)

    // A user without an MFA type has MFA off
    override fun mapFrom(entity: RetrofitUser) = User(entity.uuid, entity.email, entity.name, entity.countryCode,
            entity.language, entity.timeZone, entity.mfaType ?: MfaType.NONE, entity.mfaPhoneNumber)
}
