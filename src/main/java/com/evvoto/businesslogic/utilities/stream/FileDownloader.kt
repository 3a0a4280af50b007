package com.evvoto.businesslogic.utilities.stream

import io.reactivex.Single
import java.io.File

/**
 * As a Single this yields exactly one File or an error, never empty.
 */
interface FileDownloader {
    /**
     * Downloads the file at [url] and emits the downloaded file.
     */
    fun download(url: String, extension: String): Single<File>
}
