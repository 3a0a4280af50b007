package com.dordanix.frogcam.base.utilities.validation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordValidatorTest {

    private val validator = PasswordValidator()

    @Test
    fun scoresByLengthAndCharacterVariety() {
        assertEquals(PasswordSecurityType.NONE, validator.getSecurityType(""))
        assertEquals(PasswordSecurityType.WEAK, validator.getSecurityType("password"))
        assertEquals(PasswordSecurityType.GOOD, validator.getSecurityType("Passw0rd"))
        assertEquals(PasswordSecurityType.STRONG, validator.getSecurityType("Passw0rd1234"))
    }

    @Test
    fun acceptsOnlyGoodOrStrongPasswordsOfValidLength() {
        assertFalse(validator.isAcceptable("password"))
        assertTrue(validator.isAcceptable("Passw0rd"))
        assertFalse(validator.hasValidLength("Pw0rd"))
        assertFalse(validator.hasValidLength("Aa1".repeat(22)))
    }
}
