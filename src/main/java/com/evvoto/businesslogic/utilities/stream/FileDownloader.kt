package com.evvoto.businesslogic.utilities.stream

import c.a.a0
import java.io.File

interface FileDownloader {
    /**
     * Downloads the file at [url] and emits the downloaded file.
     */
    fun download(url: String, extension: String): a0<File?>
}
