package com.evvoto.businesslogic.api

interface Logger {

    fun d(tag: String, message: String)

    fun e(tag: String, message: String, e: Throwable)
}
