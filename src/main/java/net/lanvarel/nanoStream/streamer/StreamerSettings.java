package net.lanvarel.nanoStream.streamer;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A container for the settings of the streamer.
 */
public class StreamerSettings {
    /** If the streamer is enabled */
    private boolean enabled;
    /** The settings */
    private StreamConfig settings;
    /** If the streamer is active. */
    private boolean active;
    /** The media config for the streamer */
    private AudioConfig mediaConfig;
    /** the surface */
    private Object surface;
    /** the URI */
    private String uri;
    /** the stream name */
    private String streamName;
    /** the stream key */
    private String streamKey;
    /** the user name for authentication */
    private String authUser;
    /** the password for authentication */
    private String authPassword;
    /** a listener */
    private StreamEventListener listener;
    /** the adaptive config */
    private AdaptiveConfig queuePolicy;
    /** the log config */
    private Logger.LogConfig statsConfig;
    /**
     * send the stream to the rtmp server
     */
    private boolean sendRtmp;
    /**
     * record the stream into an mp4 file
     */
    private boolean recordMp4;
    /**
     * path of the mp4 file
     */
    private String mp4Path;
    /**
     * if the stream is paused
     */
    private boolean paused;
    /** certificates passed to the native stream */
    private List<String> certificates;

    /**
     * new streamer data
     */
    public StreamerSettings() {
        enabled = true;
        // A fresh config is created here so the bitrate read two lines below is its default.
        settings = new StreamConfig();
        active = true;
        mediaConfig = new AudioConfig();
        surface = null;
        uri = "";
        streamName = "";
        streamKey = "";
        authUser = "";
        authPassword = "";
        listener = null;
        queuePolicy = new AdaptiveConfig(AdaptiveConfig.BitrateAdaptationMode.QUALITY_DEGRADE_AND_FRAME_DROP);
        // Max bitrate is 1.5 times the default bitrate, truncated to int: a bitrate of 500000
        // gives 750000.
        queuePolicy.setMaxBitrate((int) (1.5*settings.getBitrate()));
        statsConfig = new Logger.LogConfig();
        sendRtmp = true;
        recordMp4 = false;
        mp4Path = "";
        paused = false;
        // Starts as an empty list rather than null.
        certificates = new ArrayList<>();
    }

    /**
     * new streamer data
     * @param enabled enabled
     * @param settings settings
     * @param active active
     * @param mediaConfig media config
     * @param surface surface
     * @param uri uri
     * @param name name
     * @param streamKey stream key
     * @param authUser user name
     * @param authPassword password
     * @param listener listener
     * @param queuePolicy queuePolicy
     * @param statsConfig statsConfig
     * @param sendRtmp sendRtmp
     * @param recordMp4 recordMp4
     * @param mp4Path mp4Path
     */
    @SuppressWarnings("WeakerAccess")
    public StreamerSettings(boolean enabled, StreamConfig settings, boolean active, AudioConfig mediaConfig,
                            SurfaceTexture surface, String uri, String name, String streamKey, String authUser, String authPassword, StreamEventListener listener,
                            AdaptiveConfig queuePolicy, Logger.LogConfig statsConfig, boolean sendRtmp, boolean recordMp4, String mp4Path) {
        // The caller's queuePolicy is stored as given. No max bitrate is derived from settings
        // here, unlike the no-argument constructor.
        this.enabled = enabled;
        this.settings = settings;
        this.active = active;
        this.mediaConfig = mediaConfig;
        // Kept as Object so a SurfaceTexture and a SurfaceHolder share one field.
        this.surface = surface;
        this.uri = uri;
        this.streamName = name;
        this.streamKey = streamKey;
        this.authUser = authUser;
        this.authPassword = authPassword;
        this.listener = listener;
        this.queuePolicy = queuePolicy;
        this.statsConfig = statsConfig;
        this.sendRtmp = sendRtmp;
        this.recordMp4 = recordMp4;
        this.mp4Path = mp4Path;
        // Every new instance starts unpaused with an empty certificate list. This constructor has
        // no certificate parameter, so use setCertificates.
        this.paused = false;
        this.certificates = new ArrayList<>();
    }

    /**
     * new streamer data
     * @param enabled enabled
     * @param settings settings
     * @param active active
     * @param mediaConfig media config
     * @param surface surface
     * @param uri uri
     * @param name name
     * @param streamKey stream key
     * @param authUser user name
     * @param authPassword password
     * @param listener listener
     * @param queuePolicy queuePolicy
     * @param statsConfig statsConfig
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public StreamerSettings(boolean enabled, StreamConfig settings, boolean active, AudioConfig mediaConfig,
                            SurfaceTexture surface, String uri, String name, String streamKey, String authUser, String authPassword, StreamEventListener listener,
                            AdaptiveConfig queuePolicy, Logger.LogConfig statsConfig) {
        this.enabled = enabled;
        this.settings = settings;
        this.active = active;
        this.mediaConfig = mediaConfig;
        this.surface = surface;
        this.uri = uri;
        this.streamName = name;
        this.streamKey = streamKey;
        this.authUser = authUser;
        this.authPassword = authPassword;
        this.listener = listener;
        this.queuePolicy = queuePolicy;
        this.statsConfig = statsConfig;
        // Defaults match the no-argument constructor: RTMP on, no MP4 recording, empty path.
        this.sendRtmp = true;
        this.recordMp4 = false;
        this.mp4Path = "";
        this.paused = false;
        this.certificates = new ArrayList<>();
    }

    /**
     * Set the settings.
     * @param settings settings to be set
     */
    public void setSettings(StreamConfig settings) {
        // Only replaces the reference. The queue policy's max bitrate is not recomputed from the
        // new bitrate.
        this.settings = settings;
    }

    /**
     * Enable the streamer.
     * @param enabled  enable the streamer
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** set the URI */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Set the user name
     * @param authUser user name
     */
    public void setAuthUser(String authUser) {
        this.authUser = authUser;
    }

    /**
     * Set the stream key.
     * @param streamKey stream key
     */
    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }

    /**
     * Set the stream name.
     * @param streamName the stream name
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    /**
     * Get the URI.
     * @return the URI
     */
    public String getUri() {
        return uri;
    }

    /**
     * get the user name
     * @return user name
     */
    public String getAuthUser() {
        return authUser;
    }

    /**
     * Get the log config.
     * @return the log config
     */
    public Logger.LogConfig getStatsConfig() {
        return statsConfig;
    }

    /**
     * Get the mp4 file path.
     * @return mp4 file path
     */
    public String getMp4Path() {
        return mp4Path;
    }

    /**
     * Get the surface.
     * @return surface
     */
    public Object getSurface() {
        return surface;
    }

    /**
     * Get the stream key.
     * @return stream key
     */
    public String getStreamKey() {
        return streamKey;
    }

    /**
     * Get the stream name.
     * @return the stream name
     */
    public String getStreamName() {
        return streamName;
    }

    /**
     * Get the settings.
     * @return the settings
     */
    public StreamConfig getSettings() {
        return settings;
    }

    /**
     * Check if the streamer is active.
     * @return true if active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Check if the streamer is enabled.
     * @return true if enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Check if the stream is recorded into an mp4 file.
     * @return true if recorded
     */
    public boolean isRecordMp4() {
        return recordMp4;
    }

    /**
     * Check if the stream is sent to the rtmp server.
     * @return true if sent
     */
    public boolean isSendRtmp() {
        return sendRtmp;
    }

    /**
     * Check if the streamer is paused.
     * @return true if the stream is paused
     */
    public boolean isPaused() {
        return paused;
    }

    /** Set the active. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Get the media config.
     * @return the media config
     */
    public AudioConfig getMediaConfig() {
        return mediaConfig;
    }

    /**
     * Get the password.
     * @return the password
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public String getAuthPassword() {
        return authPassword;
    }

    /**
     * Set if the stream is sent to the rtmp server
     * @param sendRtmp send to the rtmp server
     * @see #sendRtmp
     */
    public void setSendRtmp(boolean sendRtmp) {
        this.sendRtmp = sendRtmp;
    }

    /** Set the pause */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Get listener
     * @return the listener
     */
    public StreamEventListener getListener() {
        return listener;
    }

    /**
     * Set the media config.
     * @param mediaConfig media config
     */
    public void setMediaConfig(AudioConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    /**
     * Set if the stream is recorded into an mp4 file
     * @param recordMp4 record into an mp4 file
     */
    public void setRecordMp4(boolean recordMp4) {
        this.recordMp4 = recordMp4;
    }

    /**
     * Set the mp4 file path
     * @param mp4Path the mp4 file path
     */
    public void setMp4Path(String mp4Path) {
        this.mp4Path = mp4Path;
    }

    /**
     * get the certificates
     * @return certificates
     */
    public List<String> getCertificates() {
        // Returns the live list, so changes made through it change these settings.
        return this.certificates;
    }

    /**
     * Set the surface.
     * @param surface surface
     */
    public void setSurface(Object surface) {
        // Accepts any object, and its type is not checked here.
        this.surface = surface;
    }

    /**
     * Set the surface holder
     * @param surfaceHolder the surface holder
     */
    @Deprecated
    public void setSurface(SurfaceHolder surfaceHolder) {
        // The cast selects the Object overload. Without it the call would resolve to this method
        // and recurse.
        setSurface((Object) surfaceHolder);
    }

    /**
     * Set the password.
     * @param authPassword password
     */
    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    /**
     * set the listener
     * @param listener listener
     */
    public void setListener(StreamEventListener listener) {
        this.listener = listener;
    }

    /**
     * Get the queue policy
     * @return queue policy
     */
    public AdaptiveConfig getQueuePolicy() {
        return queuePolicy;
    }

    /**
     * Set the queue policy
     * @param queuePolicy the queue policy
     */
    public void setQueuePolicy(AdaptiveConfig queuePolicy) {
        this.queuePolicy = queuePolicy;
    }

    /**
     * Set the stats config.
     * @param statsConfig stats config
     */
    public void setStatsConfig(Logger.LogConfig statsConfig) {
        this.statsConfig = statsConfig;

    }

    /**
     * set the certificates
     * @param certificates certificates
     */
    public void setCertificates(List<String> certificates) {
        // Keeps the caller's list itself, not a copy. A null is stored as is and then returned by
        // getCertificates.
        this.certificates = certificates;
    }
}
