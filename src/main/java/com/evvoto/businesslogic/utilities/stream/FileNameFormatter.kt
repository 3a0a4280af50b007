package com.evvoto.businesslogic.utilities.stream

import java.util.Date

interface FileNameFormatter {

    fun formatFileName(date: Date, prefix: String, format: String): String
}
