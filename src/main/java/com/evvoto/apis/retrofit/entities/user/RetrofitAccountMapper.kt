package com.evvoto.apis.retrofit.entities.user

import api.retrofit.mapping.Mapper
import app.user.Account

class RetrofitAccountMapper(private val userMapper: RetrofitUserMapper = RetrofitUserMapper()) : Mapper<Account, RetrofitAccount> {

    override fun mapTo(entity: Account) =
            RetrofitAccount(userMapper.mapTo(entity.user), entity.isNewsletterSubscribed, entity.invoiceAddress)

    override fun mapFrom(entity: RetrofitAccount) =
            Account(userMapper.mapFrom(entity.user), entity.newsletter, entity.invoiceAddress)
}
