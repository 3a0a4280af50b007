package net.lanvarel.nanoStream.streamer;

public class AudioConfig {

    /**
     * Default constructor.
     * Sets the configuration parameters to default values: Bitrate = 64000; channels = 2; samplerate = 44100 Hz
     */
    public AudioConfig() {
        // Defaults: stereo, 64,000 bit/s, 44,100 Hz.
        channels = 2;
        bitrate = 64000;
        sampleRate = 44100;
    }

    /**
     * Create AudioConfig from predefined values.
     * @param channels of the Audio Device.
     * @param bitrate of Audio Stream.
     * @param sampleRate of Audio Stream.
     */
    public AudioConfig(int channels, int bitrate, int sampleRate) {
        // Values are stored as given without checks. Bitrate is in bit/s and sample rate in Hz.
        this.channels = channels;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
    }

    /**
     * Copy an AudioConfig from another AudioConfig.
     * Create a new AudioConfig instance with equal values.
     * @param ac Audio Configuration.
     */
    public AudioConfig(AudioConfig ac) {
        // Copies channels, bitrate and sample rate field by field. A null argument throws
        // NullPointerException.
        this.channels = ac.channels;
        this.bitrate = ac.bitrate;
        this.sampleRate = ac.sampleRate;
    }

    /**
     * Get audio channels for configuration.
     * @return channels.
     */
    public int getChannels() {
        return  channels;
    }

    /**
     * Get audio Bitrate for configuration.
     * @return bitrate in bit/s.
     */
    public int getBitrate() {
        return bitrate;
    }

    /**
     * Get audio sample rate for configuration.
     * @return sample rate in Hz.
     */
    public int getSampleRate() {
        return sampleRate;
    }

    private int channels;          ///< Audio Channels.
    private int bitrate;           ///< Audio Bitrate.
    private int sampleRate;        ///< Audio Samplerate.
}
