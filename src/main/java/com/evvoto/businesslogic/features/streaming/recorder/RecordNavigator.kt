package com.evvoto.businesslogic.features.streaming.recorder

/** Where the recorder screen leads: it asks for the missing permissions, or leaves when they were refused. */
interface RecordNavigator {
    /** Requests the given Android permissions (camera, microphone). */
    fun setDevices(permissions: List<String>)

    /** Closes the recorder screen. */
    fun clear()
}
