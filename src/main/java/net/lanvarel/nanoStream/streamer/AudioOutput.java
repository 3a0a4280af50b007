/*
 * Plays 16-bit PCM audio through an Android AudioTrack in streaming mode. The constructor builds
 * the track, play and stop drive it, and writeSamples pushes bytes into it. updateFormat replaces
 * the track when a MediaFormat reports a different sample rate or channel count. Once release has
 * set the track to null, the other methods skip their work and writeSamples returns -1.
 */
package net.lanvarel.nanoStream.streamer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;

class AudioOutput {

    /**
     * Held by play, stop and updateFormat, so a format switch cannot swap the track while it is
     * being started or stopped.
     */
    private final Object lock = new Object();

    /**
     * Null after release; every method that uses it checks for null first.
     */
    private AudioTrack track = null;

    /**
     * Configuration parameters
     *
     * @param streamPlayer the link to stream player where this method is called
     * @param audioFormat
     * @param sampleRate
     * @param channelConfig
     * @param bytesPerSample
     * @param bufferSize
     */
    public AudioOutput(net.lanvarel.nanoStream.streamer.NanoStreamPlayer streamPlayer, int audioFormat, int sampleRate,
            int channelConfig, int bytesPerSample, int bufferSize, int streamIndex) throws IllegalArgumentException {

        // The track always uses 16-bit PCM in streaming mode, so audio reaches it only through
        // writeSamples; bufferSize becomes the track's buffer size in bytes.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    public void play() throws IllegalStateException {
        synchronized (lock) {
            if (null != track) {
                track.play();
            }
        }
    }

    public void stop() throws IllegalStateException {
        synchronized (lock) {
            if (null != track) {
                track.stop();
            }
        }
    }

    public void release() {
        if (null != track) {
            track.release();
            track = null;
        }
    }

    /**
     * Returns true only when a new track was built. Example: the track runs at 44100 Hz stereo and
     * the format says 48000 Hz with 2 channels, so the rates differ and the track is rebuilt. A
     * null format, or one missing either key, leaves the track alone and returns false.
     */
    public boolean updateFormat(MediaFormat mediaFormat) {
        boolean formatSwitched = false;
        synchronized (lock) {
            // -1 marks "no track", which can never equal a defined rate or count.
            final int currSampleRate = track != null ? track.getSampleRate() : -1;
            final int currChannelCount = track != null ? track.getChannelCount() : -1;
            if (null != mediaFormat && null != track) {
                final boolean audioIsDefined = mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) && mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT);
                final int sampleRate = audioIsDefined ? mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : -1;
                final int channelCount = audioIsDefined ? mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : -1;
                final boolean shouldSwitch = (currSampleRate != sampleRate || currChannelCount != channelCount);
                if (audioIsDefined && shouldSwitch) {
                    Logger.log(Logger.LogLevel.INFO, "NanostreamPlayer", "Switching audio format");
                    // Pause and flush drop the queued samples of the old format before the track
                    // is released.
                    track.pause();
                    track.flush();
                    track.release();
                    track = null;

                    // Re-create our audio track to adapt to new format.
                    int channelConfig = channelCount != 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                    int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                    // The buffer is twice the platform minimum; if getMinBufferSize returns 3528
                    // bytes, the track gets 7056.
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, 2 * minBufferSize, AudioTrack.MODE_STREAM);
                    formatSwitched = true;
                    // The new track starts at once, so playback resumes without a separate call to
                    // play.
                    if (null != track) {
                        track.play();
                    }
                }
            }
        }
        return formatSwitched;
    }

    public int writeSamples(byte[] buffer, int position, int size) {
        // Returns the count that AudioTrack.write reports, or -1 once released.
        return track != null ? track.write(buffer, position, size) : -1;
    }
}
