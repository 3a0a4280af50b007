package com.dordanix.frogcam.streaming.recorder2

import feature.streaming.recorder.VideoRecorder

interface RecorderScreen : VideoRecorder, RecorderControls
