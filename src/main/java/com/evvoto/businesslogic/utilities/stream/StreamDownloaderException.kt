package com.evvoto.businesslogic.utilities.stream

/** A download that the server refused or answered without a body. */
class StreamDownloaderException(message: String) : Exception(message)
