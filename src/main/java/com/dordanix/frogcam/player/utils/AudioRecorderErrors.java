package com.dordanix.frogcam.player.utils;

/** The ways a push-to-talk recording of {@link AudioRecorder} fails. */
public final class AudioRecorderErrors {

    public enum RecordingError {
        /** The talk button was released before the minimum talk time. */
        MinimumTime,
        /** The audio stream to the camera could not be set up. */
        Config,
        /** The microphone's audio could not be sent. */
        Data,
        /** The camera's talk-back address could not be fetched. */
        Prepare
    }
}
