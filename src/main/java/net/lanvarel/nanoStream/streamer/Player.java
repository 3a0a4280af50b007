package net.lanvarel.nanoStream.streamer;

import android.media.MediaFormat;
import android.view.Surface;
import android.widget.MediaController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base for stream players. It implements MediaController.MediaPlayerControl so an Android
 * MediaController can drive playback controls.
 */
abstract public class Player implements MediaController.MediaPlayerControl {

    /**
     * Callback-Interface for receiving JSON-Metadata from a stream.
     */
    public interface JsonCallback {
        /**
         * Receives a JSONObject from a stream.
         *
         * @param obj Received JSONObject.
         */
        void onJson(JSONObject obj);
    }

    /**
     * Defines a policy on the dropping of samples for the player.
     */
    public enum DropPolicy {
        /**
         * reset selects DROP_NO_FRAMES as the default.
         */
        DROP_NO_FRAMES,
        DROP_UNREFERENCED_P_FRAMES,
        DROP_ALL_UNREFERENCED_FRAMES
    }

     /**
     * @brief Configuration of a player client.
     */
    public class PlayerConfig {
        /**
         * A non-static inner class, so a PlayerConfig can only be created through an enclosing
         * Player instance.
         */
        private String url;
        private String streamName;
        private String password;
        private String user;
        private String token;
        private int bufferSize;
        private Player.DropPolicy dropPolicy;
        private long timeout;
        private boolean reconnect;
        private boolean audioEnabled;
        private boolean videoEnabled;
        private long statsInterval;
        private boolean recording;
        private List<String> tags;

        /**
         * @brief Constructor.
         * 
         * Create PlayerConfig with default values.
         */
        public PlayerConfig() {
            timeout = 10000;
            reconnect = false;
            audioEnabled = true;
            videoEnabled = true;
            statsInterval = 5000;// ms
            recording = false;
            // reset sets every field again and creates the tags list. Without it, tags would be
            // null and addTags would throw NullPointerException.
            this.reset();
        }

        /**
         * @brief Set parameter to the corresponding PlayerConfig defaults.
         */
        public void reset() {
            // Strings reset to empty strings, not null.
            this.setUrl("");
            this.setStreamName("");
            this.setPassword("");
            this.setUser("");
            this.setToken("");
            this.setBufferSize(2000);
            this.setDropPolicy(DropPolicy.DROP_NO_FRAMES);
            this.setTimeout(10000);
            this.setReconnect(false);
            // Both flags are true, so setEnabledTracks always accepts this call.
            this.setEnabledTracks(true, true);
            // Assigned directly, so the 1000 ms floor in setStatsInterval is not applied here.
            this.statsInterval = 5000;
            this.recording = false;
            // A new list on each reset. A list returned earlier by getTags keeps its old contents
            // and is no longer linked to this config.
            this.tags = new ArrayList<String>();
        }

        /**
         * @brief Copy configuration values to local configuration.
         * 
         * @param other Other configuration
         * 
         */
        public void copyFrom(PlayerConfig other) {
            // A null source leaves this configuration unchanged.
            if (null == other) {
                return;
            }
            this.setUrl(other.getUrl());
            this.setStreamName(other.getStreamName());
            this.setPassword(other.getPassword());
            this.setUser(other.getUser());
            this.setToken(other.getToken());
            this.setBufferSize(other.getBufferSize());
            this.setDropPolicy(other.getDropPolicy());
            this.setTimeout(other.getTimeout());
            this.setReconnect(other.isReconnect());
            // If other has both tracks disabled, setEnabledTracks refuses and the current track
            // flags stay as they are.
            this.setEnabledTracks(other.isAudioEnabled(), other.isVideoEnabled());
            // Goes through setStatsInterval, so the copied value is raised to at least 1000 ms.
            this.setStatsInterval(other.getStatsInterval());
            this.setRecording(other.isRecording());
            // Tags are appended, not replaced. Copying into a config that already has tags keeps
            // them, and repeated copies add duplicate entries.
            this.addTags(other.getTags());
        }

        /**
         * @brief Details for authentication process
         * 
         * @param user
         *            the used username
         */
        public void setUser(String user) {
            this.user = user;
        }

        /**
         * @brief Details for authentication process
         * 
         * @return user the used username
         */
        public String getUser() {
            return user;
        }

        /**
         * @brief password for authentication
         * 
         * @param password
         *            the used password
         */
        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * @brief Stream name
         * 
         * In order to determine the stream name to be played from server
         * 
         * @param streamName
         *            the name of the stream
         */
        public void setStreamName(String streamName) {
            this.streamName = streamName;
        }

        /**
         * @brief Indication if reconnecting is turned on 
         * 
         * @return reconnect flag
         */
        public boolean isReconnect() {
            return reconnect;
        }

        /**
         * @brief Represents the dropPolicy
         * 
         * * @return dropPolicy
         */
        public DropPolicy getDropPolicy() {
            return dropPolicy;
        }

        /**
         * @brief Determines the url of the wanted stream.
         *
         * @return The URL
         */
        public String getUrl() {
            return url;
        }

        /**
         * @brief password for authentication
         * 
         * @return the user's password
         *
         */
        public String getPassword() {
            return password;
        }

        /**
         * @brief Statistic events interval
         * 
         * Represents the interval for statistic events.
         * 
         * @return value in milliseconds (ms)
         */
        public long getStatsInterval() {
            return statsInterval;
        }

        /**
         * @brief Represents the timeout
         * 
         * @return the timeout value in milliseconds (ms), by default 10000
         * 
         */
        public long getTimeout() {
            return timeout;
        }

        /**
         * @brief The name of the stream
         * 
         * Represents the name of the stream that should be loaded from the server
         * 
         * @return the name of the stream
         */
        public String getStreamName() {
            return streamName;
        }

        /**
         * @brief Represents the audioEnabled stats
         * 
         * @return audioEnabled
         */
        public boolean isAudioEnabled() {
            return audioEnabled;
        }

        /**
         * @brief Indication whether recording is requested.
         *
         * @return Recording flag
         */
        public boolean isRecording() {
            return recording;
        }

        /**
         * @brief Gets the token of this configuration
         * 
         * @return the token
         */
        public String getToken() {
            return token;
        }

        /**
         * @brief Set RTMP url for streaming client to configure
         * 
         * @param rtmpUrl
         *            RTMP stream url
         */
        public void setUrl(String rtmpUrl) {
            this.url = rtmpUrl;
        }

        /**
         * @brief Buffer size of ringbuffer for video frames
         * 
         * Designed to determine buffer size of ringbuffer of video frames
         * 
         * @return buffer size in ms
         * 
         */
        public int getBufferSize() {
            return bufferSize;
        }

        /**
         * @brief gets list of Tag instances.
         *
         * @return Tag instances associated with the Config instance.
         */
        public List<String> getTags() {
            // Returns the internal list itself, so changes made by the caller change this
            // configuration.
            return tags;
        }
        
        /**  
         * @brief Timeout
         * 
         * Determine the timeout to be used for connection and receiving
         * 
         * @param timeout
         *            The timeout to be used, in milliseconds (ms)
         */
        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        /**
         * @brief RequestRecording
         * 
         * Request recording of the stream
         * 
         * @param recording
         *            Boolean to communicate starting recording or not
         */
        public void setRecording(boolean recording) {
            this.recording = recording;
        }

        /**
         * Copy constructor.
         *
         * @param other Configuration instance to be copied to this instance.
         */
        public PlayerConfig(PlayerConfig other) {
            // reset runs first so the tags list exists before copyFrom appends to it. A null other
            // leaves the defaults.
            this.reset();
            this.copyFrom(other);
        }

        /**
         * @brief Enter token, if credentials are required
         * 
         * @param token
         *            token to be set
         */
        public void setToken(String token) {
            this.token = token;
        }

        /**
         * @brief Set buffer size of ringbuffer for video frames
         * 
         * Designed to determine buffer size of ringbuffer of video frames. By
         * default the bufferSize is set to 2000 ms.
         * 
         * @param bufferSize
         *            The bufferSize to be used, in milliseconds (ms).
         */
        public void setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
        }

         /**
         * @brief Set dropPolicy to determine the mechanism video frames get
         * dropped.
         *
         * @param dropPolicy The policy to be used.
         */
        public void setDropPolicy(Player.DropPolicy dropPolicy) {
            this.dropPolicy = dropPolicy;
        }

        /**
         * setReconnect Whether reconnect should be tried or not.
         * @param reconnect Reconnect flag.
         */
        public void setReconnect(boolean reconnect) {
            this.reconnect = reconnect;
        }

        /**
         * @brief Sets which media tracks are enabled; at least one must be enabled.
         *
         * @param audioEnabled Audio tracks enabled
         * @param videoEnabled Video tracks enabled
         *
         * @return Operation success.
         */
        public boolean setEnabledTracks(boolean audioEnabled, boolean videoEnabled) {
            // Rejects the case where neither track is enabled and keeps the previous flags. The
            // boolean result reports whether the values were applied.
            if (!audioEnabled && !videoEnabled) {
                return false;
            }

            this.audioEnabled = audioEnabled;
            this.videoEnabled = videoEnabled;

            return true;
        }

        /**
         * videoEnabled
         * 
         * @return {@link #videoEnabled}
         */
        public boolean isVideoEnabled() {
            return videoEnabled;
        }

        /**
         * @brief Statistic events interval
         * 
         * Designed to determine the interval for statistic events. By default
         * statsInterval is set to 5000 ms (5 seconds). Values below 1 second
         * are raised to 1 second.
         * 
         * @param statsInterval
         *            value in milliseconds (ms)
         * @return statsInterval value, or 1000 ms if set lower
         */
        public long setStatsInterval(long statsInterval) {
            // Protect against non-sense values, below 1000 ms is not needed
            if (statsInterval < 1000) {
                // For example, 500, 0 or a negative value all become 1000, and 1000 is returned.
                this.statsInterval = 1000; // minimum of 1 sec
            } else {
                this.statsInterval = statsInterval;
            }

            return this.statsInterval;
        }

        /**
         * @brief Adds tags to this configuration
         * 
         * @param newTags Tags to be added to the config.
         */
        public void addTags(List<String> newTags) {
            // newTags must not be null. Order is kept and duplicates are not removed.
            for (String newTag : newTags) {
                tags.add(newTag);
            }
        }
    }

    // Create an enum with all the playback states that the player can be in
    public enum PlayerState {
        IDLE,           // created, nothing is initialized
        INITIALIZED,    // initialized
        PREPARED,       // prepared
        STARTED,        // playback in progress
        PAUSED,         // playback paused
        SEEKING,        // seeking for new position in progress
        BUFFERING,      // waiting for media data
        RECONNECTING,   // waiting for re-connection to server
        PLAYBACKCOMPLETED,   // playback completed
        STOPPING,       // terminate of playback in progress
        STOPPED         // stopped
    }

    /**
    * @brief Callback-Interface definition for handling player related events.
    *
    */
    public interface EventCallback {
        /**
         * Called when the player produces an event.
         * 
         * @param streamEvent The received event.
         * @param streamPlayer Player instance that produced the output.
         */
        void onEvent(final StreamEvent streamEvent, final Player streamPlayer);
    }

    /**
     * Get the media format of the player.
     * 
     * @return MediaFormat object containing the media format specification.
     */
    abstract public MediaFormat getFormat();

    /**
     * Attaches a surface to the player.
     *
     * @param surface The surface to attach.
     */
    abstract public void attachSurface(Surface surface);

    /**
     * Set the surface to play the video on.
     *
     * @param surface The surface to play the video on.
     */
    abstract public void surfaceDestroyed(Surface surface);

    /**
     * Set the dimensions of the surface.
     *
     * @param surface The surface to set the size for.
     * @param width   The width to set.
     * @param height  The height to set.
     */
    abstract public void setSurfaceSize(Surface surface, int width, int height);

    /**
     * Get the current PlayerConfig of the player.
     * 
     * @return the current config configuration.
     */
    abstract public Player.PlayerConfig getConfig();

    /**
     * Set the config for this player.
     * 
     * @param config Player.PlayerConfig player configuration.
     */
    abstract public void setConfig(Player.PlayerConfig config);

    /**
     * @brief Allows the player to send events through the registered
     * EventCallback, including statistics from the backend.
     *
     * @param eventCallback Instance implementing the
     * net.lanvarel.nanoStream.streamer.Player.EventCallback interface.
     */
    abstract public void setEventCallback(Player.EventCallback eventCallback);

    /**
     * Sets the log configuration.
     *
     * @param config Log configuration.
     */
    abstract public void setLogConfig(Logger.LogConfig config);

    /**
     * Prepares the player.
     */
    abstract public void prepare();

    /**
     * Release all resources of the player.
     */
    abstract public void release();

    /**
     * Resets the player to the initial state.
     */
    abstract public void reset();

    /**
     * Stops the player.
     */
    abstract public void stop();

    /**
     * Pause the player.
     */
    @Override
    abstract public void pause();

    /**
     * Start the player.
     */
    @Override
    abstract public void start() throws IllegalStateException;
}
