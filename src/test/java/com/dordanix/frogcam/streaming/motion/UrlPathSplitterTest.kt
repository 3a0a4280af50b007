package com.dordanix.frogcam.streaming.motion

import org.junit.Assert.assertEquals
import org.junit.Test

class UrlPathSplitterTest {

    @Test
    fun splitsAnRtmpUrlIntoTheApplicationUrlAndTheStreamName() {
        assertEquals(Pair("rtmps://ingest.camhost.example:443/live", "cam-1?key=abc"),
            UrlPathSplitter().splitUrl("rtmps://ingest.camhost.example:443/live/cam-1?key=abc"))
        assertEquals(Pair("", "name"), UrlPathSplitter().splitUrl("name"))
    }
}
