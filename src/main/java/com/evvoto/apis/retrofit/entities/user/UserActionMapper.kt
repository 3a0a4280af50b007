package com.evvoto.apis.retrofit.entities.user

import api.retrofit.mapping.Mapper
import app.user.UserPromptType

class UserActionMapper : Mapper<UserPromptType, RetrofitUserAction> {

    override fun mapTo(entity: UserPromptType) = RetrofitUserAction(entity.name)

    override fun mapFrom(entity: RetrofitUserAction) = UserPromptType.valueOf(entity.action)
}
