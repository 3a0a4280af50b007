package com.evvoto.businesslogic.api

import app.arch.binding.error.CloudFailureEntity
import app.branding.CloudFailureResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

class CloudExceptionTest {

    private val resolver = object : CloudFailureResolver {
        override fun resolveFailure(reason: String) =
            if (reason == "user.InvalidPassword") Pair("Wrong password", "Try again") else null
    }

    private fun answer(status: Int, key: String, message: String? = null) =
        CloudException(RuntimeException(), status, CloudFailureEntity(key, message, null, null), resolver)

    @Test
    fun takesTextsFromTheResolverElseFromTheAnswer() {
        val known = answer(400, "user.InvalidPassword", "invalid password")
        assertEquals("Wrong password", known.errorTitle)
        assertEquals("Try again", known.errorMessage)
        assertEquals(400, known.errorCode)
        assertTrue(known.isKnownError)

        val unknown = answer(409, "consumer.OpenOrderExists", "There is an open order")
        assertEquals(null, unknown.errorTitle)
        assertEquals("There is an open order", unknown.errorMessage)
        assertEquals("consumer.OpenOrderExists", unknown.failure.code)
    }

    @Test
    fun refusedTokenMeansSessionExpired() {
        assertTrue(answer(401, "unauthorized").isSessionExpired)
        assertTrue(answer(400, "invalid_grant").isSessionExpired)
        assertFalse(answer(400, "user.InvalidPassword").isSessionExpired)
    }

    @Test
    fun onlyUnreachableOrFailingBackendIsRecoverable() {
        val offline = CloudException(IOException("no route"), 0, null, resolver)
        assertTrue(offline.isNetworkError)
        assertTrue(offline.isRecoverable)
        assertFalse(offline.isKnownError)
        assertTrue(answer(503, "unavailable").isRecoverable)
        assertFalse(answer(400, "user.InvalidPassword").isRecoverable)
    }
}
