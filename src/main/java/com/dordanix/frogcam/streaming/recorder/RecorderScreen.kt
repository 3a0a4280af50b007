/*
 * Joins VideoRecorder and RecorderControls into one type without members of its own.
 */
package com.dordanix.frogcam.streaming.recorder

import feature.streaming.recorder.VideoRecorder

interface RecorderScreen : VideoRecorder, RecorderControls
