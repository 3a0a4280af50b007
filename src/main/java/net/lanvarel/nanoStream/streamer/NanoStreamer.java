package net.lanvarel.nanoStream.streamer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.TextureView;

import java.util.List;

import net.dortavo.rtmp.jni.RTMPStream;

import ui.widget.texture.listener.TextureViewListener;

/**
 * A {@code NanoStreamer} grabs and encodes audio and video and sends them over RTMP
 * and/or records them into an mp4 file.<br><br>
 * Before starting a stream the encoders need to be initialized using the {@link #initialize()}
 * method. {@link #start()} starts the encoders and the video source, {@link #stop()} stops them.
 * {@link #release()} frees the encoders, the video source and the native stream.
 */
@SuppressWarnings("WeakerAccess")
public class NanoStreamer implements StreamEventListener {

    /**
     * Internal states of the {@code NanoStreamer}.
     */
    public enum State {
        CREATED,
        INITIALIZED,
        RUNNING,
        STOPPED,
        VOID
    }

    /**
     * Defines the type of the video source for the {@code NanoStreamer}.
     * Can either be the front or the back facing camera of the device, or an external source.
     */
    public enum SourceType {
        /**
         * The back camera is used as video source. This is the default value.
         */
        INTERNAL_BACK(0),
        /**
         * The front camera is used as video source.
         */
        INTERNAL_FRONT(1),
        /**
         * An external video source is used.
         */
        EXTERNAL(2);

        /**
         * Numeric identifier of this {@code SourceType}.
         */
        private int value;

        SourceType(int value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            // The label comes from the numeric value, so a new constant needs a matching case or
            // it shows as "unknown".
            switch (value) {
                case 0:
                    return "Internal Back";
                case 1:
                    return "Internal Front";
                case 2:
                    return "External";
                default:
                    return "unknown";
            }
        }
    }

    /**
     * Adaptive flag of the adaptive settings. If set, bitrate updates also pass a value
     * from the bitrate controller to the audio encoder.
     */
    private boolean adaptiveFlushEnabled = false;
    /**
     * Type of the video source.
     */
    private SourceType sourceType = SourceType.INTERNAL_BACK;
    /**
     * Video frame width.
     */
    private int width = 640;
    /**
     * Video frame height.
     */
    private int height = 480;
    /**
     * value in frames per second.
     */
    private int framerate = 15;
    /**
     * value in bit per second.
     */
    private int videoBitrate = 500000;
    /**
     * Key frame rate passed to the video encoder.
     */
    private int keyFramerate = 5;
    /**
     * use the autofocus mode
     */
    private boolean autofocus = false;
    /**
     * use the torch mode
     */
    private boolean torch = false;
    /**
     * Aspect ratio mode of the encoded video.
     */
    private AspectRatio aspectRatio = AspectRatio.RATIO_KEEP_INPUT;
    /**
     * Audio flag of the settings, passed inverted to the native stream preparation.
     */
    private boolean audioMono = false;
    /**
     * Audio bitrate.
     */
    private int audioBitrate = 64000;
    /**
     * Number of audio channels.
     */
    private int channels = 1;
    /**
     * Audio sample rate.
     */
    private int sampleRate = 44100;
    /**
     * url to media server.
     */
    private String url = "";
    /**
     * Stream name.
     */
    private String streamName = "";
    /**
     * User name for the server.
     */
    private String user = "";
    /**
     * user given password.
     */
    private String password = "";
    /**
     * Activates/Deactivates streaming mode.
     * Default value is {@code true}
     */
    private Boolean sendRtmp = true;
    /**
     * Activates/Deactivates mp4 recording mode.
     * Default value is {@code false}
     */
    private Boolean recordMp4 = false;
    /**
     * Save generated mp4 file to the path.
     */
    private String mp4Path = "";
    /**
     * Key passed to the native stream on creation.
     */
    private String streamKey = "";
    /**
     * Video encoder for the RTMP output.
     */
    private static VideoEncoder2 videoEncoder;
    /**
     * Video encoder for the mp4 recording.
     */
    private static VideoEncoder2 mp4Encoder;
    /**
     * video source instance provides the video frames.
     */
    private static VideoEncoder videoSource;
    /**
     * Audio encoder.
     */
    private static AudioEncoder audioStreamer;
    /**
     * rtmp instance, native reference to post the received data to the server
     */
    protected static RTMPStream rtmpStream;
    /**
     * streamer mode is AudioVideo, only audio or only video, needs to be set dependent on active sources
     */
    private TimestampTracker streamMode = null;
    /**
     * Preview target, a {@link TextureView} or a {@link SurfaceHolder}.
     */
    private Object previewObject;
    /**
     * The internal state of the {@link NanoStreamer}.
     */
    private State state;
    /**
     * Listener that receives the stream events.
     */
    private StreamEventListener listener;
    /**
     * Defines if the stream initially contains video data.
     * {@code true} if video data is available.
     */
    private boolean videoEnabled;
    /**
     * Defines if the stream initially contains audio data.
     * {@code true} if audio data is available.
     */
    private boolean audioEnabled;
    /**
     * The log settings of the created NanoStreamer instance.
     */
    private static Logger.LogConfig logSettings;
    /**
     * Adaptive bitrate settings for the given stream-object (optional).
     */
    private AdaptiveConfig adaptiveSettings;
    /**
     * Adaptive bitrate handler for the given stream.
     */
    private AdaptiveBitrateController bitrateController;

    /**
     * Creates a streamer from the given parameters.
     *
     * @param cameraType     Defines the video source.
     * @param width          Defines the video frame width.
     * @param height         Defines the video frame height.
     * @param bitrate        Defines the video bitrate.
     * @param frameRate      Defines the video frame rate.
     * @param holder         Defines the preview surface.
     * @param channels       The number of audio channels.
     * @param iUrl           The url where the media server is located.
     * @param iStreamname    The stream name.
     * @param iUserKey       The stream key.
     * @param user           The user name.
     * @param iUserpwd       The password for the given user.
     * @param listener       Receives the stream events.
     * @param adaptiveConfig Adaptive bitrate settings (optional).
     * @param iLog           Log settings.
     * @throws NanostreamException .
     * @see #createBuilder()
     */
    @Deprecated()
    public NanoStreamer(SourceType cameraType, int width, int height,
                        int bitrate, int frameRate, SurfaceHolder holder,
                        int channels, String iUrl, String iStreamname,
                        String iUserKey, String user, String iUserpwd,
                        StreamEventListener listener, AdaptiveConfig adaptiveConfig, Logger.LogConfig iLog) throws NanostreamException {

        // collect the given values in a settings object
        StreamConfig sConfig = new StreamConfig();
        sConfig.setCameraFacing(cameraType);
        sConfig.setResolution(new Resolution(width, height));
        sConfig.setBitrate(bitrate);
        sConfig.setFrameRate(frameRate);

        // Audio bitrate and sample rate are fixed at 64000 and 44100 in this constructor; only the
        // channel count is configurable.
        AudioConfig aConfig = new AudioConfig(channels, 64000, 44100);

        StreamerSettings stream_settings = new StreamerSettings();
        stream_settings.setSettings(sConfig);
        stream_settings.setSurface(holder);
        stream_settings.setMediaConfig(aConfig);
        stream_settings.setUri(iUrl);
        stream_settings.setStreamName(iStreamname);
        stream_settings.setStreamKey(iUserKey);
        stream_settings.setAuthUser(user);
        stream_settings.setAuthPassword(iUserpwd);
        stream_settings.setListener(listener);
        stream_settings.setQueuePolicy(adaptiveConfig);
        stream_settings.setStatsConfig(iLog);

        this.applySettings(stream_settings);
    }

    /**
     * Creates a streamer from the given parameters.
     *
     * @param videoEnabled    Defines if the stream should contain video data
     * @param cameraType      Defines the video source.
     * @param width           Defines the video frame width.
     * @param height          Defines the video frame height.
     * @param bitrate         Defines the video bitrate.
     * @param frameRate       Defines the video frame rate.
     * @param keyFrameRate    Defines the video key frame rate.
     * @param mirrored        Mirror setting of the camera.
     * @param autofocus       Autofocus setting of the camera.
     * @param ratio           Aspect ratio mode of the encoded video.
     * @param holder          Defines the preview surface.
     * @param enableAudio     Defines if the stream should contain audio data.
     * @param channels        The number of audio channels.
     * @param bitrateAudio    The used audio bitrate.
     * @param sampleRate      The used audio sample rate.
     * @param iUrl            The url where the media server is located.
     * @param iStreamname     The stream name.
     * @param enableAffiliate The stream key.
     * @param user            The user name.
     * @param iUserpwd        The password for the given user.
     * @param listener        Receives the stream events.
     * @param adaptive        Adaptive bitrate settings (optional).
     * @throws NanostreamException .
     * @see #createBuilder()
     */
    @Deprecated()
    public NanoStreamer(boolean videoEnabled, SourceType cameraType, int width, int height,
                        int bitrate, int frameRate, int keyFrameRate, boolean mirrored,
                        boolean autofocus, AspectRatio ratio, SurfaceHolder holder, boolean enableAudio,
                        int channels, int bitrateAudio, int sampleRate, String iUrl, String iStreamname,
                        String enableAffiliate, String user,
                        String iUserpwd, StreamEventListener listener, AdaptiveConfig adaptive) throws NanostreamException {

        // collect the given values in a settings object
        StreamConfig sConfig = new StreamConfig();
        sConfig.setCameraFacing(cameraType);
        sConfig.setResolution(new Resolution(width, height));
        sConfig.setBitrate(bitrate);
        sConfig.setFrameRate(frameRate);
        sConfig.setKeyFrameInterval(keyFrameRate);
        sConfig.setMirror(mirrored);
        sConfig.setAutoFocus(autofocus);
        sConfig.setRatioMode(ratio);


        StreamerSettings stream_settings = new StreamerSettings();
        stream_settings.setEnabled(videoEnabled);
        stream_settings.setSettings(sConfig);
        stream_settings.setSurface(holder);
        AudioConfig aConfig = new AudioConfig(channels, bitrateAudio, sampleRate);
        stream_settings.setActive(enableAudio);
        stream_settings.setMediaConfig(aConfig);
        stream_settings.setUri(iUrl);
        stream_settings.setStreamName(iStreamname);
        stream_settings.setStreamKey(enableAffiliate);
        stream_settings.setAuthUser(user);
        stream_settings.setAuthPassword(iUserpwd);
        stream_settings.setListener(listener);
        stream_settings.setQueuePolicy(adaptive);
        this.applySettings(stream_settings);
    }

    /**
     * Creates a streamer from the given parameters.
     *
     * @param videoEnabled    Defines if the stream should contain video data
     * @param cameraType      Defines the video source.
     * @param width           Defines the video frame width.
     * @param height          Defines the video frame height.
     * @param bitrate         Defines the video bitrate.
     * @param frameRate       Defines the video frame rate.
     * @param keyFrameRate    Defines the video key frame rate.
     * @param mirrored        Mirror setting of the camera.
     * @param autofocus       Autofocus setting of the camera.
     * @param ratio           Aspect ratio mode of the encoded video.
     * @param holder          Defines the preview surface.
     * @param enableAudio     Defines if the stream should contain audio data.
     * @param channels        The number of audio channels.
     * @param bitrateAudio    The used audio bitrate.
     * @param sampleRate      The used audio sample rate.
     * @param iUrl            The url where the media server is located.
     * @param iStreamname     The stream name.
     * @param enableAffiliate The stream key.
     * @param user            The user name.
     * @param iUserpwd        The password for the given user.
     * @param listener        Receives the stream events.
     * @param adaptive        Adaptive bitrate settings (optional).
     * @param logSettings     Log settings.
     * @throws NanostreamException .
     * @see #createBuilder()
     */
    @Deprecated()
    public NanoStreamer(boolean videoEnabled, SourceType cameraType, int width, int height,
                        int bitrate, int frameRate, int keyFrameRate, boolean mirrored,
                        boolean autofocus, AspectRatio ratio, SurfaceHolder holder, boolean enableAudio,
                        int channels, int bitrateAudio, int sampleRate, String iUrl, String iStreamname,
                        String enableAffiliate, String user,
                        String iUserpwd, StreamEventListener listener, AdaptiveConfig adaptive, Logger.LogConfig logSettings) throws NanostreamException {

        // collect the given values in a settings object
        StreamConfig sConfig = new StreamConfig();
        sConfig.setCameraFacing(cameraType);
        sConfig.setResolution(new Resolution(width, height));
        sConfig.setBitrate(bitrate);
        sConfig.setFrameRate(frameRate);
        sConfig.setKeyFrameInterval(keyFrameRate);
        sConfig.setMirror(mirrored);
        sConfig.setAutoFocus(autofocus);
        sConfig.setRatioMode(ratio);


        StreamerSettings stream_settings = new StreamerSettings();
        stream_settings.setEnabled(videoEnabled);
        stream_settings.setSettings(sConfig);
        stream_settings.setSurface(holder);
        AudioConfig aConfig = new AudioConfig(channels, bitrateAudio, sampleRate);
        stream_settings.setActive(enableAudio);
        stream_settings.setMediaConfig(aConfig);
        stream_settings.setUri(iUrl);
        stream_settings.setStreamName(iStreamname);
        stream_settings.setStreamKey(enableAffiliate);
        stream_settings.setAuthUser(user);
        stream_settings.setAuthPassword(iUserpwd);
        stream_settings.setListener(listener);
        stream_settings.setQueuePolicy(adaptive);
        stream_settings.setStatsConfig(logSettings);

        this.applySettings(stream_settings);
    }

    /**
     * Creates a streamer from the given parameters.
     *
     * @param videoEnabled      Defines if the stream should contain video data
     * @param cameraType        Defines the video source.
     * @param width             Defines the video frame width.
     * @param height            Defines the video frame height.
     * @param bitrate           Defines the video bitrate.
     * @param frameRate         Defines the video frame rate.
     * @param keyFrameRate      Defines the video key frame rate.
     * @param mirrored          Mirror setting of the camera.
     * @param autofocus         Autofocus setting of the camera.
     * @param ratio             Aspect ratio mode of the encoded video.
     * @param holder            Defines the preview surface.
     * @param enableAudio       Defines if the stream should contain audio data.
     * @param channels          The number of audio channels.
     * @param bitrateAudio      The used audio bitrate.
     * @param sampleRate        The used audio sample rate.
     * @param iUrl              The url where the media server is located.
     * @param iStreamname       The stream name.
     * @param affiliate_enabled The stream key.
     * @param user              The user name.
     * @param iUserpwd          The password for the given user.
     * @param listener          Receives the stream events.
     * @param adaptive          Adaptive bitrate settings (optional).
     * @param logSettings       Log settings.
     * @param sendRtmp          send stream to rtmp server
     * @param recordMp4         record stream into mp4 file
     * @param mp4Path           path of the mp4 file
     * @throws NanostreamException .
     * @see #createBuilder()
     */
    @Deprecated()
    public NanoStreamer(boolean videoEnabled, SourceType cameraType, int width, int height,
                        int bitrate, int frameRate, int keyFrameRate, boolean mirrored,
                        boolean autofocus, AspectRatio ratio, SurfaceHolder holder, boolean enableAudio,
                        int channels, int bitrateAudio, int sampleRate, String iUrl, String iStreamname,
                        String affiliate_enabled, String user,
                        String iUserpwd, StreamEventListener listener, AdaptiveConfig adaptive, Logger.LogConfig logSettings,
                        boolean sendRtmp, boolean recordMp4, String mp4Path) throws NanostreamException {

        // collect the given values in a settings object
        StreamConfig sConfig = new StreamConfig();
        sConfig.setCameraFacing(cameraType);
        sConfig.setResolution(new Resolution(width, height));
        sConfig.setBitrate(bitrate);
        sConfig.setFrameRate(frameRate);
        sConfig.setKeyFrameInterval(keyFrameRate);
        sConfig.setMirror(mirrored);
        sConfig.setAutoFocus(autofocus);
        sConfig.setRatioMode(ratio);


        StreamerSettings stream_settings = new StreamerSettings();
        stream_settings.setEnabled(videoEnabled);
        stream_settings.setSettings(sConfig);
        stream_settings.setSurface(holder);
        AudioConfig aConfig = new AudioConfig(channels, bitrateAudio, sampleRate);
        stream_settings.setActive(enableAudio);
        stream_settings.setMediaConfig(aConfig);
        stream_settings.setUri(iUrl);
        stream_settings.setStreamName(iStreamname);
        stream_settings.setStreamKey(affiliate_enabled);
        stream_settings.setAuthUser(user);
        stream_settings.setAuthPassword(iUserpwd);
        stream_settings.setListener(listener);
        stream_settings.setQueuePolicy(adaptive);
        stream_settings.setStatsConfig(logSettings);
        stream_settings.setSendRtmp(sendRtmp);
        stream_settings.setRecordMp4(recordMp4);
        stream_settings.setMp4Path(mp4Path);

        this.applySettings(stream_settings);
    }

    /**
     * Creates a streamer from the given configuration objects.
     *
     * @param videoEnabled  Defines if the stream should contain video data
     * @param videoConfig   Video settings.
     * @param holder        Defines the preview surface.
     * @param enableAudio   Defines if the stream should contain audio data.
     * @param audioConfig   Audio settings.
     * @param iUrl          The url where the media server is located.
     * @param iStreamname   The stream name.
     * @param iStreamKey    The stream key.
     * @param user          The user name.
     * @param iUserpwd      The password for the given user.
     * @param listener      Receives the stream events.
     * @param adaptive      Adaptive bitrate settings (optional).
     * @param logSettings   Log settings.
     * @param sendRtmp      send stream to rtmp server
     * @param recordMp4     record stream into mp4 file
     * @param mp4Path       path of the mp4 file
     * @throws NanostreamException .
     * @see #createBuilder()
     */
    @Deprecated()
    public NanoStreamer(boolean videoEnabled, StreamConfig videoConfig, SurfaceHolder holder, boolean enableAudio,
                        AudioConfig audioConfig, String iUrl, String iStreamname, String iStreamKey, String user,
                        String iUserpwd, StreamEventListener listener, AdaptiveConfig adaptive, Logger.LogConfig logSettings,
                        boolean sendRtmp, boolean recordMp4, String mp4Path) throws NanostreamException {

        StreamerSettings stream_settings = new StreamerSettings();
        stream_settings.setEnabled(videoEnabled);
        stream_settings.setSettings(videoConfig);
        stream_settings.setSurface(holder);
        stream_settings.setActive(enableAudio);
        stream_settings.setMediaConfig(audioConfig);
        stream_settings.setUri(iUrl);
        stream_settings.setStreamName(iStreamname);
        stream_settings.setStreamKey(iStreamKey);
        stream_settings.setAuthUser(user);
        stream_settings.setAuthPassword(iUserpwd);
        stream_settings.setListener(listener);
        stream_settings.setQueuePolicy(adaptive);
        stream_settings.setStatsConfig(logSettings);
        stream_settings.setSendRtmp(sendRtmp);
        stream_settings.setRecordMp4(recordMp4);
        stream_settings.setMp4Path(mp4Path);

        this.applySettings(stream_settings);
    }

    /**
     * set Settings(StreamerSettings) and check given Values. in case needed prepare all needed objects
     *
     * @param streamerSetting the settings of the stream
     * @throws NanostreamException .
     */
    private void applySettings(StreamerSettings streamerSetting) throws NanostreamException {

        //setup video config
        this.videoEnabled = streamerSetting.isEnabled();

        // Without a video config the field defaults stay in place for size, rate and bitrate.
        if (streamerSetting.getSettings() != null) {
            this.sourceType = streamerSetting.getSettings().getCameraFacing();
            this.autofocus = streamerSetting.getSettings().isAutoFocus();
            this.torch = false;
            this.width = streamerSetting.getSettings().getResolution().getWidth();
            this.height = streamerSetting.getSettings().getResolution().getHeight();
            this.framerate = streamerSetting.getSettings().getFrameRate();
            this.videoBitrate = streamerSetting.getSettings().getBitrate();
            this.keyFramerate = streamerSetting.getSettings().getKeyFrameInterval();
            this.aspectRatio = streamerSetting.getSettings().getRatioMode();
        }


        Object iPreviewObject = streamerSetting.getSurface();

        // Preview checks apply only with video. A TextureView is accepted only if a
        // TextureViewListener is already installed on it.
        if (videoEnabled) {
            Boolean is_texture = (iPreviewObject instanceof TextureView);
            Boolean is_view = (iPreviewObject instanceof SurfaceHolder);

            if (!is_texture && !is_view) {
                throw new NanostreamException(700, ErrorMessages.describeError(700));
            }
            this.previewObject = iPreviewObject;

            if (is_texture) {
                TextureView v = (TextureView) iPreviewObject;
                TextureView.SurfaceTextureListener listener = v.getSurfaceTextureListener();
                if (!(listener instanceof TextureViewListener)) {
                    throw new NanostreamException(701, ErrorMessages.describeError(701));
                }
            }
        }



        // The mp4 bitrate is derived from the video values just applied, or from the defaults if
        // no video config was given. For example 640 * 0.15 * 480 * 15 = 691200 bit/s.
        int mp4Bitrate = (int) ((double) this.width * 0.15 * (double) this.height * (double) this.framerate);

        //set audio config
        this.audioEnabled = streamerSetting.isActive();


        if (streamerSetting.getMediaConfig() != null) {
            this.audioBitrate = streamerSetting.getMediaConfig().getBitrate();
            this.channels = streamerSetting.getMediaConfig().getChannels();
            this.sampleRate = streamerSetting.getMediaConfig().getSampleRate();
        }


        //default value should be false in case someone throws in a nullish adaptiveConfig

        //assign all remaining arguments one to one
        this.adaptiveFlushEnabled = (streamerSetting.getQueuePolicy() != null && streamerSetting.getQueuePolicy().isAdaptive());
        this.logSettings = streamerSetting.getStatsConfig();
        this.adaptiveSettings = streamerSetting.getQueuePolicy();
        this.listener = streamerSetting.getListener();
        new NanoStreamer.Marker();
        this.url = streamerSetting.getStreamName();
        this.streamName = streamerSetting.getStreamKey();
        this.user = streamerSetting.getAuthUser();
        this.password = streamerSetting.getAuthPassword();
        this.sendRtmp = streamerSetting.isSendRtmp();
        this.recordMp4 = streamerSetting.isRecordMp4();
        this.mp4Path = streamerSetting.getMp4Path();
        this.streamKey = streamerSetting.getUri();
        // Passed to Prepare as 0 when true and 1 otherwise.
        this.audioMono = streamerSetting.isPaused();
        this.urls = streamerSetting.getCertificates();

        // Log setup and the system dump are best effort. A failure here, such as null log
        // settings, does not stop construction.
        try {
            Logger.setLevel(logSettings.getLevel());
            Logger.setEnabled(logSettings.getMaxFiles());
            String ln = "System Info: \n";

            ln += " Manufacturer: " + Build.MANUFACTURER;
            ln += "\n Brand: " + Build.BRAND;
            ln += "\n Android: " + Build.VERSION.RELEASE;
            ln += "\n OS: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
            ln += "\n API Level: " + Build.VERSION.SDK;
            ln += "\n Model: " + Build.MODEL;
            ln += "\n Device: " + Build.DEVICE;
            ln += "\n Product: " + Build.PRODUCT;
            ln += "\n CPU: " + Build.CPU_ABI + " / " + Build.CPU_ABI2;
            ln += "\n Board: " + Build.BOARD;
            ln += "\n Id: " + Build.ID;
            ln += "\n Hardware: " + Build.HARDWARE;
            ln += "\n Serial: " + Build.SERIAL;
            ln += "\n Fingerprint: " + Build.FINGERPRINT;
            ln += "\n Display: " + Build.DISPLAY;
            ln += "\n Stream SDK: 4.12.3";
            Logger.log(Logger.LogLevel.ERROR, this.getClass().getName(), ln);
        } catch (Exception e) {
        }

        String l = "nanoStream Initial Settings: ";

        l += "\n Video Settings:";
        l += "\n  Has Video: " + this.videoEnabled;
        if (this.videoEnabled) {
            l += "\n  Source Type: " + this.sourceType.toString();
            l += "\n  Width: " + this.width;
            l += "\n  Height: " + this.height;
            l += "\n  Bitrate: " + this.videoBitrate;
            l += "\n  Framerate: " + this.framerate;
            l += "\n  Key Framerate: " + this.keyFramerate;
            l += "\n  use Autofocus: " + this.autofocus;
            l += "\n  use Torch: " + this.torch;
            l += "\n  aspect ratio: " + this.aspectRatio.toString();
            if (this.previewObject != null) {
                l += "\n  preview Holder: " + this.previewObject.toString();
            } else {
                l += "\n  preview Holder: null";
            }
        }

        l += "\n Audio Settings:";
        l += "\n  Has Audio: " + this.audioEnabled;
        if (this.audioEnabled) {
            l += "\n  Channels: " + this.channels;
            l += "\n  Bitrate: " + this.audioBitrate;
            l += "\n  Samplerate: " + this.sampleRate;


        }

        l += "\n Stream Settings:";
        l += "\n  Url: " + this.url;
        l += "\n  Name: " + this.streamName;
        l += "\n  User: " + this.user;
        if (this.password != null && !this.password.isEmpty()) {
            // new char[n] is zero-filled, so every character becomes '*'. For example "abc" is
            // logged as "***".
            l += "\n  Passowrd: " + new String(new char[this.password.length()]).replace("\0", "*");
        }


        if (this.adaptiveSettings != null) {
            l += "\n Adaptive Bitrate Settings:";
            l += "\n  Mode: " + this.adaptiveSettings.getAdapter().toString();
            l += "\n  Minimum Bitrate: " + this.adaptiveSettings.getMinBitrate();
            l += "\n  Maximum Bitrate: " + this.adaptiveSettings.getMaxBitrate();
            l += "\n  Minimum Framerate: " + this.adaptiveSettings.getFrameRate();
            l += "\n  Flush Buffer Threshold: " + this.adaptiveSettings.getThresholdPercent();
        }

        if (logSettings != null) {
            l += "\n LogSettings:";
            l += "\n  Enabled: " + logSettings.getMaxFiles();
            l += "\n  DebugMode: " + logSettings.getFlags();
            l += "\n  LogLevel: " + logSettings.getLevel();
            l += "\n  Native LogLevel: " + logSettings.getPriority();
            l += "\n  FileName: " + logSettings.getFileName();
            l += "\n  Path: " + logSettings.getFolder();
        }

        l += "\n Send RTMP: " + this.sendRtmp;
        l += "\n Record Mp4: " + this.recordMp4;
        l += "\n \tPath: " + this.mp4Path;

        Logger.log(Logger.LogLevel.ERROR, NanoStreamer.class.getName(), l);

        /*
         * Singleton setup, there should be only one streamobject of
         * VideoEncoder, AudioEncoder and RTMPStream.
         */
        if (videoEncoder != null || audioStreamer != null || rtmpStream != null || videoSource != null) {
            throw new RuntimeException(new IllegalAccessException("Cannot create more than one instance!"));
        }

        this.streamMode = new TimestampTracker();

        // With neither audio nor video the mode is left unset, and no native stream or encoders
        // are created below.
        if (videoEnabled && audioEnabled) {
            this.streamMode.setMode(TimestampTracker.TrackMode.AV);
        } else if (videoEnabled) {
            this.streamMode.setMode(TimestampTracker.TrackMode.VideoOnly);
        } else if (audioEnabled) {
            this.streamMode.setMode(TimestampTracker.TrackMode.AudioOnly);
        }

        if (videoEnabled || audioEnabled) {
            //create a RTMPStream, that is the library API
            rtmpStream = new RTMPStream();

            int result = 0;
            // Any exception from Create, including one from null log settings, is swallowed and
            // leaves result at 0, so the check below passes.
            try {
                String rnLogPath = logSettings.getFolder() + "/" + logSettings.getFileName();
                result = rtmpStream.Create(this.streamKey, rnLogPath, logSettings.getPriority(), logSettings.getMaxFiles(),
                        this.sendRtmp ? 1 : 0, this.recordMp4 ? 1 : 0);
            } catch (Exception e) {

            }

            // Result 102 keeps the stream but turns off mp4 recording, so PrepareMp4 and the mp4
            // encoder are skipped. Result 101 is also accepted.
            if (result == 102) {
                this.recordMp4 = false;
            }
            // On any other non-zero result the shared native reference is cleared, so a later
            // attempt is not blocked by the singleton check.
            if (result != 0 && 102 != result && 101 != result) {
                videoEnabled = false;
                audioEnabled = false;
                rtmpStream = null;
                throw new NanostreamException(result, ErrorMessages.describeError(result));
            }


            int resolutionHeight = this.height;
            // For 16:9 output the native stream is prepared with the encoder-aligned height.
            // PrepareMp4 below still gets the raw height.
            if (this.aspectRatio.matches(AspectRatio.RATIO_16_9)) {
                resolutionHeight = VideoEncoder2.alignedHeight(this.width, this.height);
            }


            // The list is copied into an array for the native call; its order is kept.
            String[] labelStrings = new String[this.urls.size()];
            for (int idx = 0; idx < this.urls.size(); idx++) {
                labelStrings[idx] = this.urls.get(idx);
            }


            //prepare the native stream, this instance receives its events
            rtmpStream.Prepare(this.url, this.streamName, videoEnabled, this.width, resolutionHeight, this.framerate,
                    this.videoBitrate, audioEnabled, this.sampleRate, this.audioBitrate, this.channels, this.user,
                    this.password, this.sendRtmp, this.recordMp4, this.mp4Path, this, audioMono ? 0 : 1, labelStrings);

            if (this.recordMp4) {
                rtmpStream.PrepareMp4(this.mp4Path, this.width, this.height, this.framerate, mp4Bitrate);
            }
        }

        //create a audio encoding module
        if (audioEnabled) {
            // The audio encoder is created only with audio on, so mute and level callbacks do
            // nothing otherwise.
            audioStreamer = new AudioEncoder(channels, audioBitrate, sampleRate);
        }

        //create a video encoding module
        if (videoEnabled) {
            videoEncoder = new VideoEncoder2(this.width, this.height, videoBitrate, this.framerate, this.keyFramerate, this.aspectRatio);
            videoEncoder.setConfigFlag(Boolean.valueOf(true));

            if (this.recordMp4) {
                // The mp4 encoder shares size, frame rate and key frame rate with the stream
                // encoder but uses the derived mp4 bitrate.
                mp4Encoder = new VideoEncoder2(this.width, this.height, mp4Bitrate, this.framerate, this.keyFramerate, this.aspectRatio);
                mp4Encoder.setKeyFrameFlag(Boolean.valueOf(true));
            }
        }

        //create the adaptive bitrate controller, only in case adaptive settings are set
        if (videoEnabled && null != this.adaptiveSettings) {
            // Without audio the controller is given an audio bitrate of 0.
            bitrateController = new AdaptiveBitrateController(this.adaptiveSettings, videoBitrate,  audioEnabled ? audioBitrate : 0, framerate);
        }

        //set up the default video source if the source type is internal
        if (videoEnabled && (this.sourceType == SourceType.INTERNAL_BACK || this.sourceType == SourceType.INTERNAL_FRONT)) {
            setDefaultVideoSource();
        }
        // CREATED is reached only when every step above succeeded.
        this.state = State.CREATED;
    }

    /**
     * Creates a streamer from the given settings.
     *
     * @param params All parameters are stored within the passed settings object.
     * @throws NanostreamException .
     * @see #createBuilder()
     */
    public NanoStreamer(StreamerSettings params) throws NanostreamException {
        applySettings(params);
    }

    /**
     * Stops a running stream, releases all internal encoders and clears the static references.
     */
    public void release() {

        // A running stream is stopped first, so encoders and the source are halted before they are
        // released.
        if (state.equals(State.RUNNING)) {
            stop();
        }

        if (null != videoEncoder) {
            videoEncoder.release();
        }

        if (null != mp4Encoder) {
            mp4Encoder.release();
        }

        if (audioStreamer != null) {
            audioStreamer.release();
        }

        if (null != videoSource) {
            videoSource.release();
        }
        if (null != rtmpStream) {
            // The connection is closed before the native object is released.
            rtmpStream.Close();
            rtmpStream.Release();
        }

        //remove references, that new Streamobjects are loaded
        videoEncoder = null;
        mp4Encoder = null;
        audioStreamer = null;
        videoSource = null;
        rtmpStream = null;
    }

    /**
     * Initializes the encoders with the native stream.
     *
     * @throws NanostreamException .
     */
    public void initialize() throws NanostreamException, IllegalArgumentException, IllegalStateException {

        // Needs the encoders created during construction. Video, mp4 and audio encoders are bound
        // to the same native stream.
        if (this.videoEnabled) {
            videoEncoder.init(rtmpStream);
        }

        if (videoEnabled && recordMp4) {
            mp4Encoder.init(rtmpStream);
        }

        if (audioEnabled) {
            audioStreamer.initialize(rtmpStream);
        }

        state = State.INITIALIZED;
    }

    /**
     * Starts audio and video encoding and the RTMP client.
     *
     * @throws NanostreamException Throws {@link NanostreamException} on failure.
     */
    public void start() throws NanostreamException {

        //reset the adaptive bitrate module
        if (null != bitrateController) {
            // The controller is reset on every start, so adaptation from an earlier run does not
            // carry over.
            bitrateController.reset(this.adaptiveSettings);
        }

        // The internal camera is stopped before the encoders are reconfigured for its format, and
        // restarted at the end.
        if (videoEnabled && videoSource != null) {
            if (sourceType == SourceType.INTERNAL_BACK || sourceType == SourceType.INTERNAL_FRONT) {
                videoSource.stop();
            }
        }

        //prepare VideoEncoder and RTMPStream for given resolution
        if (this.videoEnabled && videoSource != null && videoEncoder != null && rtmpStream != null) {
            Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "Prepare VideoEncoder and RTMPStream");

            /*
             * check valid video format
             */
            VideoEncoder.VideoFormat targetFormat = videoSource.getFormat();
            if (targetFormat == null) {
                throw new NanostreamException(22, ErrorMessages.describeError(22));
            }

            videoEncoder.setInputResolution(targetFormat.getWidth(), targetFormat.getHeight());
            Resolution res = videoEncoder.adjustResolution(targetFormat.getWidth(), targetFormat.getHeight());

            //in case aspect ratio changed update rtmp settings
            if (null != res) {
                // The native stream takes the size chosen by the encoder, which may differ from
                // the source size after aspect ratio handling.
                rtmpStream.setWidth(res.getWidth());
                rtmpStream.setHeight(res.getHeight());
            }

            if (mp4Encoder != null) {
                mp4Encoder.setInputResolution(targetFormat.getWidth(), targetFormat.getHeight());
                Resolution mp4Res = mp4Encoder.adjustResolution(targetFormat.getWidth(), targetFormat.getHeight());

                if (null != mp4Res) {
                    rtmpStream.setWidthMp4(mp4Res.getWidth());
                    rtmpStream.setHeightMp4(mp4Res.getHeight());
                }
            }
        } else {
            // Without a video source the encoders are released and nulled here. They are not
            // recreated, so later starts on this instance send no video.
            if (videoEncoder != null) {
                videoEncoder.release();
                videoEncoder = null;
            }
            if (mp4Encoder != null) {
                mp4Encoder.release();
                mp4Encoder = null;
            }
        }

        //initialize the native stream
        int streamResult = 1;
        if (null != rtmpStream) {
            streamResult = rtmpStream.Init();
        }
        if (streamResult != 0) {
            throw new NanostreamException(streamResult, ErrorMessages.describeError(streamResult));
        }

        final long currTime = System.currentTimeMillis();
        if (this.videoEnabled) {
            if (this.videoSource != null && videoEncoder != null) {
                VideoEncoder.VideoFormat format = videoSource.getFormat();
                if (format == null) {
                    throw new NanostreamException(22, ErrorMessages.describeError(22));
                }

                //start encoding of frames, receiving frames from camera
                Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "Start VideoEncoder and VideoSource");

                // Encoders are prepared, started and attached before the source starts, so the
                // first frames already have a receiver.
                videoEncoder.prepare(format);
                videoEncoder.start(streamMode);
                videoSource.setFrameListener(videoEncoder);

                // The mp4 encoder is attached to the same source, so both encoders receive frames
                // from one camera.
                if (this.recordMp4) {
                    mp4Encoder.prepare(format);
                    mp4Encoder.start(streamMode);
                    videoSource.setFrameListener(mp4Encoder);
                }


                this.videoSource.start();

            }
        }

        // Audio starts after video, using the same tracker for timestamps.
        if (this.audioEnabled && this.audioStreamer != null) {
            this.audioStreamer.startEncoding(streamMode);
        }

        this.state = State.RUNNING;
    }

    /**
     * Requests a stop for the streams.
     */
    public void stop() {

        if (this.videoEnabled && videoEncoder != null) {
            videoEncoder.stop();
        }

        if (this.videoEnabled && this.recordMp4 && mp4Encoder != null) {
            mp4Encoder.stop();
        }

        if (this.videoEnabled && videoSource != null) {
            // Listeners are removed before the source stops; the mp4 encoder may be null here.
            videoSource.removeFrameListener(videoEncoder);
            videoSource.removeFrameListener(mp4Encoder);
            videoSource.stop();
        }

        if (audioEnabled && audioStreamer != null) {
            audioStreamer.stopEncoding();
        }

        this.rtmpStream.Close();


        state = State.STOPPED;

        // The timestamp tracker is reset so the next start() begins a fresh timeline.
        streamMode.reset();
    }

    /**
     * mute audio signal until {@link #unmuteAudio()} is called
     */
    public void muteAudio() {
        if (audioEnabled && this.audioStreamer != null) {
            this.audioStreamer.setSilent(true);
        }
    }

    /**
     * unmute muted audio signal
     */
    public void unmuteAudio() {
        if (audioEnabled && this.audioStreamer != null) {
            this.audioStreamer.setSilent(false);
        }
    }


    /**
     * set the default video source
     */
    public void setDefaultVideoSource() {
        Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "setDefaultVideoSource");
        // setup default nanocamera here
        if (videoSource == null) {

            //create the videosource from the camera
            nanoCamera camera = new nanoCamera(this.sourceType, this.width, this.height, this.framerate, previewObject, this.autofocus, this.torch, this.streamMode);
            videoSource = camera;

            camera.resume();
        }

        if (videoEncoder != null) {
            videoEncoder.setSourceType(this.sourceType);
        }
        if (mp4Encoder != null) {
            mp4Encoder.setSourceType(this.sourceType);
        }
    }

    /**
     * set the external video source
     *
     * @param source is the new external source
     * @throws NanostreamException .
     * @see VideoEncoder
     */
    public void setVideoSource(VideoEncoder source) throws NanostreamException {
        Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "setVideoSource NanostreamVideoSource");

        if (source.getFormat() == null) {
            throw new NanostreamException(22, ErrorMessages.describeError(22));
        }

        // External sources must deliver raw NV21 frames.
        if (source.getFormat().getEncoding() != VideoEncoder.VideoEncoding.VIDEO_ENCODING_RAW_NV21) {
            throw new NanostreamException(21, ErrorMessages.describeError(21));
        }

        // An already set source is kept; the passed one is then only validated and logged.
        if (null == videoSource) {
            videoSource = source;
        }

        if (videoEncoder != null) {
            videoEncoder.setSourceType(this.sourceType);
        }
        if (mp4Encoder != null) {
            mp4Encoder.setSourceType(this.sourceType);
        }

        Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "VideoSource Format: " + source.getFormat().toString());
    }

    /**
     * Combines the camera orientation with the given device rotation.
     *
     * @param newRotation device rotation in degrees
     * @return resulting rotation in degrees
     */
    private int calculateRotation(int newRotation) {
        int orientationDegree = 0;

        int cameraRotation = 0;
        // Only a nanoCamera source supplies an orientation; any other source counts as 0.
        if (this.videoSource instanceof nanoCamera) {
            nanoCamera cameraSource = (nanoCamera) this.videoSource;
            cameraRotation = cameraSource.getOrientation();
        }

        if (this.sourceType == SourceType.INTERNAL_FRONT) {

            // Front camera: the sum is mirrored. For example orientation 270 with device value 0
            // gives 270, then (360 - 270) % 360 = 90.
            orientationDegree = ((cameraRotation + newRotation) % 360); //orientation "inverted" for front facing
            orientationDegree = (360 - orientationDegree) % 360;

        } else {
            // Back camera: adding 360 keeps the result non-negative. For example orientation 90
            // with device value 180 gives (90 - 180 + 360) % 360 = 270.
            orientationDegree = (cameraRotation - newRotation + 360) % 360;
        }

        return orientationDegree;
    }

    /**
     * Applies the passed rotation to the video encoders.
     *
     * @param rotation new rotation value.
     * @return always {@code true}.
     */
    private boolean applyRotation(Rotation rotation) {
        int deltaRotation = 0;

        Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "input Rotation: " + rotation.getDegrees());

        // The enum is mapped to a device value shifted by 90 degrees: 0 to 90, 90 to 0, 180 to
        // 270, 270 to 180.
        switch (rotation) {
            case ROTATION_0:
                deltaRotation = 90;
                break;
            case ROTATION_90:
                deltaRotation = 0;
                break;
            case ROTATION_180:
                deltaRotation = 270;
                break;
            case ROTATION_270:
                deltaRotation = 180;
                break;
        }

        Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "Device Rotation: " + deltaRotation);

        int currentRotation = calculateRotation(deltaRotation);
        Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "Calculated Rotation: " + currentRotation);

        // The front camera swaps 90 and 270. A result that is not a multiple of 90 leaves the
        // passed rotation unchanged.
        switch (currentRotation) {
            case 0:
                rotation = Rotation.ROTATION_0;
                break;
            case 90:
                rotation = (sourceType == SourceType.INTERNAL_FRONT) ? Rotation.ROTATION_270 : Rotation.ROTATION_90;
                break;
            case 180:
                rotation = Rotation.ROTATION_180;
                break;
            case 270:
                rotation = (sourceType == SourceType.INTERNAL_FRONT) ? Rotation.ROTATION_90 : Rotation.ROTATION_270;
                break;
        }

        Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "Stream Rotation: " + rotation.getDegrees());

        if (null != videoEncoder) {
            videoEncoder.setRotation(rotation);
        }

        if (recordMp4 && null != mp4Encoder) {
            mp4Encoder.setRotation(rotation);
        }

        return true;
    }

    /**
     * Sets the rotation of the stream. Not possible while the stream is running.
     *
     * @param rotation new rotation value
     * @return {@code false} if there is no video or the stream is running, otherwise the result of applying the rotation
     */
    public boolean setRotation(Rotation rotation) {
        boolean applied = false;

        if (!videoEnabled) {
            return applied;
        }

        //no change while running
        if (isInState(NanoStreamer.State.RUNNING)) {
            return false;
        }

        return applyRotation(rotation);
    }

    /**
     * Passes the rotation, combined with the camera orientation, to the video source.
     *
     * @param rotation Defines rotation to be set.
     * @return Returns flag if rotation was updated.
     */
    public boolean updateRotation(Rotation rotation) {

        int deltaRotation = 0;

        // Same mapping as in applyRotation, but the result goes to the source rather than to the
        // encoders.
        switch (rotation) {
            case ROTATION_0:
                deltaRotation = 90;
                break;
            case ROTATION_90:
                deltaRotation = 0;
                break;
            case ROTATION_180:
                deltaRotation = 270;
                break;
            case ROTATION_270:
                deltaRotation = 180;
                break;
        }

        Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "input Rotation: " + rotation.getDegrees());
        Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "device Rotation: " + deltaRotation);

        int currentRotation = calculateRotation(deltaRotation);
        Logger.log(Logger.LogLevel.DEBUG, "nanoStream", "new Rotation: " + currentRotation);

        // Only a PlayerAdapter source receives the rotation; for other sources nothing changes and
        // false is returned.
        if (this.videoSource != null && this.videoSource instanceof PlayerAdapter) {
            PlayerAdapter adapter = (PlayerAdapter) this.videoSource;
            adapter.onIntEvent(currentRotation);
            return true;
        }

        return false;
    }

    /**
     * Sets the torch on the video source, if it supports it.
     *
     * @param value torch in use
     */
    public void setTorch(boolean value) {

        if (this.videoSource != null) {
            // Sources other than PlayerAdapter ignore the torch request without any signal.
            if (this.videoSource instanceof PlayerAdapter) {
                PlayerAdapter adapter = (PlayerAdapter) this.videoSource;
                adapter.onBoolEvent(value);
            }
        }
    }

    /**
     * get the format of the video source
     *
     * @return the format of the video source, or {@code null} if there is none
     */
    public VideoEncoder.VideoFormat getVideoFormat() {
        if (null != videoSource) {
            return videoSource.getFormat();
        }

        return null;
    }

    public Boolean setFrameListener(VideoEncoder.FrameListener listener) {

        // Returns false until a video source exists.
        if (null != videoSource) {
            videoSource.setFrameListener(listener);
            return true;
        }
        return false;
    }

    /**
     * Returns a reference to the current log settings.
     */
    public static Logger.LogConfig getLogSettings() {

        // Static, so it reflects the settings of the most recently constructed streamer.
        return logSettings;
    }

    /**
     * Compares the passed state with the internal state.
     *
     * @param state State to compare with.
     * @return {@code true} if the states are equal.
     */
    public boolean isInState(State state) {
        // Called on the argument, so a null argument throws. Before construction finishes the
        // internal state is null and every comparison is false.
        return state.equals(this.state);
    }

    @SuppressWarnings("VariableNotUsedInsideIf")
    @Override
    @SuppressLint("UseValueOf")
    public void onStreamEvent(StreamEvent event) {


        if (event.getType() == 1) {
            if (null != adaptiveSettings) {

                if (null != bitrateController) {

                    switch (adaptiveSettings.getAdapter()) {
                        case QUALITY_DEGRADE_AND_FRAME_DROP:

                            int bitrate = bitrateController.adjustBitrate(event);

                            int framerate = bitrateController.getRecommendedFramerate(bitrate);

                            // Both values must be non-zero before anything is applied. A negative
                            // frame rate is then also skipped by the check below.
                            if (0 != framerate && 0 != bitrate) {
                                Logger.log(Logger.LogLevel.ERROR, NanoStreamer.class.getName(),
                                        adaptiveSettings.getAdapter().name() + ": RecBitrate: " + String.valueOf(bitrate));
                                Logger.log(Logger.LogLevel.ERROR, NanoStreamer.class.getName(),
                                        adaptiveSettings.getAdapter().name() + ": RecFramerate:" + String.valueOf(framerate));

                                if (framerate > 0) {
                                    if (null != rtmpStream) {
                                        // The native buffer is flushed on this event thread,
                                        // before the new bitrate task starts, whenever the
                                        // controller reports its bitrate as capped.
                                        if (bitrateController.isBitrateCapped()) {
                                            rtmpStream.FlushBuffer();
                                        }
                                    }

                                    BitrateTask btask;

                                    // With adaptive flush on, the task carries the controller's
                                    // audio value instead of a frame rate, and frame dropping
                                    // stays off.
                                    if (this.adaptiveFlushEnabled) {
                                        int bufferReachpercent = bitrateController.getAudioBitrate(event);
                                        btask = new BitrateTask(bitrate, 0, false, bufferReachpercent);
                                    } else {
                                        btask = new BitrateTask(bitrate, framerate, true);
                                    }

                                    // Each adjustment runs on its own new thread, so two updates
                                    // from quick successive events are not ordered against each
                                    // other.
                                    Thread btaskt = new Thread(btask);
                                    btaskt.start();
                                }
                            }

                            break;
                        case QUALITY_DEGRADE:

                            int bitrate2 = bitrateController.adjustBitrate(event);

                            if (0 != bitrate2) {
                                Logger.log(Logger.LogLevel.ERROR, NanoStreamer.class.getName(),
                                        adaptiveSettings.getAdapter().name() + ": RecBitrate: " + String.valueOf(bitrate2));

                                if (bitrate2 > 0) {
                                    if (null != rtmpStream) {
                                        if (bitrateController.isBitrateCapped()) {
                                            rtmpStream.FlushBuffer();
                                        }
                                    }

                                    BitrateTask btask;

                                    if (this.adaptiveFlushEnabled) {
                                        int bufferReachpercent = bitrateController.getAudioBitrate(event);
                                        btask = new BitrateTask(bitrate2, 0, false, bufferReachpercent);
                                    } else {
                                        // This mode never changes the frame rate: it passes 0,
                                        // which the task stores as null, with frame dropping off.
                                        btask = new BitrateTask(bitrate2, 0, false);
                                    }

                                    Thread btaskt = new Thread(btask);
                                    btaskt.start();
                                }
                            }

                            break;
                        case FRAME_DROP:

                            int bitrate3 = bitrateController.adjustBitrate(event);

                            int framerate3 = bitrateController.getRecommendedFramerate(bitrate3);

                            break;
                        default:
                    }
                }
            }
        }

        // Type 1 events are never forwarded as they are. The listener gets a new type 2 event
        // built from them, plus the video encoder byte counters. Every other event type goes
        // through unchanged.
        if (event.getType() == 1) {
            long sent = event.getBytesReceived();
            double d = event.getBytesSent();
            double e = event.getTimestamp();
            // Reported percentage is getBytesSent divided by getTimestamp, scaled by 10000. For
            // example 50 and 200 give 0.25 * 10000 = 2500. A zero divisor follows Java double
            // rules: NaN becomes 0 and Infinity becomes Long.MAX_VALUE.
            long percentage = new Double((d / e) * 100.0 * 100).longValue();
            long bytesSentVideo = 0L;
            long bytesReceivedVideo = 0L;
            if (null != videoEncoder) {
                bytesSentVideo = videoEncoder.bytesSent;
                bytesReceivedVideo = videoEncoder.bytesReceived;
            }
            listener.onStreamEvent(new StreamEvent(2, 0, sent, percentage, bytesSentVideo, bytesReceivedVideo));
        } else {
            listener.onStreamEvent(event);
        }
    }

    /**
     * Passes the callback to the audio encoder.
     *
     * @param callback the user-defined callback.
     * @return {@code true} if an audio encoder exists.
     */
    public boolean addLevelCallback(StreamCallbacks.ValueCallback callback) {

        if (null != audioStreamer) {
            audioStreamer.addLevelCallback(callback);
            return true;
        }
        return false;
    }

    /**
     * Creates a new {@link Player}.
     *
     * @return returns a reference to the player object.
     */
    public static Player createBuilder() {
        return new NanoStreamPlayer();
    }

    /**
     * Strings passed to the native stream on preparation.
     */
    private List<String> urls;

    /**
     * Update task (runnable) for bitrate, frame rate and audio setting changes.
     */
    final class BitrateTask implements Runnable {

        /**
         * Parent context owner, {@link NanoStreamer} context.
         */
        private NanoStreamer outer;

        /**
         * Instance reference to the current frame rate that is intended to be set.
         */
        private Integer frameRate;
        /**
         * Instance reference to the current bit rate that is intended to be set.
         */
        private Integer bitrate;
        /**
         * Value passed to the audio encoder.
         */
        private Integer flushThreshold;
        /**
         * Instance reference to the {@link Boolean} value that marks the soft (frame drop) threshold.
         */
        private boolean dropFrames;

        /**
         * Nested class constructor.
         *
         * @param bitrate Current bit rate for the video encoder.
         * @param fps     Current frame rate for the video encoder.
         */
        public BitrateTask(int bitrate, int fps, boolean frameDrop, int rtmpBufferPercent) {

            this.outer = NanoStreamer.this;
            this.frameRate = null;
            this.bitrate = null;
            this.flushThreshold = null;

            // A zero bitrate is stored as null. The fps and frameDrop arguments are ignored here,
            // and frame dropping stays off.
            if (0 != bitrate) {
                this.bitrate = bitrate;
            }

            if (0 != rtmpBufferPercent) {
                this.flushThreshold = rtmpBufferPercent;
            }

            this.dropFrames = false;
        }

        public BitrateTask(int bitrate, int fps, boolean frameDrop) {

            this.outer = NanoStreamer.this;
            this.frameRate = null;
            this.bitrate = null;
            this.flushThreshold = null;

            // Zero values are stored as null, and frameDrop is kept as passed.
            if (0 != fps) {
                this.frameRate = fps;
            }

            if (0 != bitrate) {
                this.bitrate = bitrate;
            }

            this.dropFrames = frameDrop;
        }

        /**
         * Updates the video encoder and, if enabled, the audio encoder.
         */
        @Override
        public final void run() {

            if (null != videoEncoder) {
                videoEncoder.applyBitrate(this.bitrate, this.frameRate, this.dropFrames);
            }

            // The audio encoder is updated only when adaptive flush is on; otherwise
            // flushThreshold is not used.
            if (outer.adaptiveFlushEnabled && null != audioStreamer) {
                audioStreamer.applyBitrate(this.flushThreshold);
            }
        }
    }

    /**
     * Empty object created once during setup.
     */
    public class Marker {
        private Marker() {
        }
    }
}
