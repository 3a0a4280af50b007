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
     * keep alive option
     */
    private boolean keepAlive;
    /**
     * debug
     */
    private boolean debugEnabled;
    /**
     * session id
     */
    private String sessionId;
    /**
     * if the stream is paused
     */
    private boolean paused;
    /** list of event labels */
    private List<String> labels;

    /**
     * new streamer data
     */
    public StreamerSettings() {
        enabled = true;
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
        queuePolicy.setMaxBitrate((int) (1.5*settings.getBitrate()));
        statsConfig = new Logger.LogConfig();
        keepAlive = true;
        debugEnabled = false;
        sessionId = "";
        paused = false;
        labels = new ArrayList<>();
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
     * @param keepAlive keepAlive
     * @param debugEnabled debugEnabled
     * @param sessionId sessionId
     */
    @SuppressWarnings("WeakerAccess")
    public StreamerSettings(boolean enabled, StreamConfig settings, boolean active, AudioConfig mediaConfig,
                            SurfaceTexture surface, String uri, String name, String streamKey, String authUser, String authPassword, StreamEventListener listener,
                            AdaptiveConfig queuePolicy, Logger.LogConfig statsConfig, boolean keepAlive, boolean debugEnabled, String sessionId) {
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
        this.keepAlive = keepAlive;
        this.debugEnabled = debugEnabled;
        this.sessionId = sessionId;
        this.paused = false;
        this.labels = new ArrayList<>();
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
        this.keepAlive = true;
        this.debugEnabled = false;
        this.sessionId = "";
        this.paused = false;
        this.labels = new ArrayList<>();
    }

    /**
     * Set the settings.
     * @param settings settings to be set
     */
    public void setSettings(StreamConfig settings) {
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
     * Get the session id.
     * @return session id
     */
    public String getSessionId() {
        return sessionId;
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
     * Check if debugging is enabled.
     * @return true if debug enabled
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Check if the streamer is keepalive enabled.
     * @return true if keepalive is enabled
     */
    public boolean isKeepAlive() {
        return keepAlive;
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
     * Set the keepAlive
     * @param keepAlive the keepAlive
     * @see #keepAlive
     */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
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
     * Set the debugging
     * @param debugEnabled debugEnabled
     */
    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /**
     * Set the sessionId
     * @param sessionId the sessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * get the event labels
     * @return event labels
     */
    public List<String> getLabels() {
        return this.labels;
    }

    /**
     * Set the surface.
     * @param surface surface
     */
    public void setSurface(Object surface) {
        this.surface = surface;
    }

    /**
     * Set the surface holder
     * @param surfaceHolder the surface holder
     */
    @Deprecated
    public void setSurface(SurfaceHolder surfaceHolder) {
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
     * set the event labels
     * @param labels event labels
     */
    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
}
