package net.dortavo.rtmp.jni;

import android.media.MediaFormat;

import net.lanvarel.nanoStream.streamer.Logger;
import net.lanvarel.nanoStream.streamer.StreamEvent;
import net.lanvarel.nanoStream.streamer.StreamEventListener;

/**
 * Class for RTMPSource
 */
public class RTMPSource {

    public native int Release();
    public native int Close();
    public native String GetMetaData(MetaData data);
    public native long GetDuration();
    public native int CanSeek();
    public native int Seek(long ts);
    public native int SetLogLevel(int loglevel);
    public native long GetCurrentTimestamp();
    public native int CanPause();
    public native int Pause();
    public native int Unpause();
    public native Boolean IsLive();
    public native int PauseTime(long time);
    public native int UnpauseTime(long time);
    public native int GetTrackFormat(int trackIndex, MediaFormat format, MediaData buffer);
    public native int ClearAVConfig();
    public native int Create(String uri, String aaciniitialconfig, int conflength, int audioObjectType);
    public native int GetData(int trackIndex, MediaData buffer);
    public native int GetInputQueueCount(int trackIndex);

    /**
     * certificates may be null, which is its value until Prepare sets it.
     */
    protected native int nInit(String uri, String streamname, boolean bHaveVideo, boolean bHaveAudio, String strAuthUser, String strAuthPw, int verifyCert, String[] certificates);

    private StreamEventListener listener;

    private String m_strUri;
    private String m_strStreamname;

    private boolean m_bHaveVideo;
    private boolean m_bHaveAudio;

    private long m_NativeContext;

    private int m_iVideoWidth;
    private int m_iVideoHeight;
    private int m_iVideoFramerate;
    private int m_iVideoBitrate;

    private int m_iAudioSampleRate;
    private int m_iAudioBitrate;
    private int m_iAudioChannels;

    private String m_strAuthUser;
    private String m_strAuthPass;

    private boolean isPrepared = false;
    private int verifyCert = 0;
    private String[] certificates = null;

    /*
     * Load the native libs
     */
    static {
        try {
            System.loadLibrary("RTMPStream");
        } catch (Exception ex) {
            Logger.logWithThrowable(Logger.LogLevel.ERROR, "nanoStream_libs", "Failed to load native libs", ex);
        }
    }

    /**
     * constructor
     */
    public RTMPSource(){
        m_strUri = "";
        m_strStreamname = "";
        m_bHaveVideo = true;
        m_bHaveAudio = true;
        m_iVideoWidth = 0;
        m_iVideoHeight = 0;
        m_iVideoFramerate = 0;
        m_iVideoBitrate = 0;
        m_iAudioSampleRate = 0;
        m_iAudioBitrate = 0;
        m_iAudioChannels = 0;
        m_strAuthUser = "";
        m_strAuthPass = "";
        // The constructor already marks the source prepared. The parameterless Init therefore
        // never throws on a new instance and passes the empty defaults set above.
        isPrepared = true;
        listener = null;
        m_NativeContext = 0;
        verifyCert = 0;
        certificates = null;
    }

    /**
     * Set width
     * @param iWidth width
     */
    public void setWidth(int iWidth){
        m_iVideoWidth = iWidth;
    }

    /**
     * Set height
     * @param iHeight height
     */
    public void setHeight(int iHeight){
        m_iVideoHeight = iHeight;
    }

    /**
     * Set Url
     * @param strUri Url
     */
    public void setUri(String strUri){
        m_strUri = strUri;
    }

    /**
     * Init with already set values:
     */
    public int Init(){
        if(!isPrepared)
            throw new RuntimeException(new IllegalStateException("You need to prepare the stream data before using this method."));

        // Width, height and the audio fields are not passed. Only the URI, stream name, track
        // flags, credentials and certificate settings reach native init.
        return nInit(m_strUri, m_strStreamname, m_bHaveVideo, m_bHaveAudio,  m_strAuthUser, m_strAuthPass, verifyCert, certificates);
    }
    /**
     * Init with provided values:
     * @param strUri strUri
     * @param streamName streamName
     * @param bHaveVideo bHaveVideo
     * @param bHaveAudio bHaveAudio
     * @param strAuthUser strAuthUser
     * @param strAuthPass strAuthPass
     * @param verifyCert verifyCert
     * @param certificates certificates
     * @return int
     */
    public int Init(String strUri, String streamName,
                            boolean bHaveVideo, boolean bHaveAudio,
                            String strAuthUser, String strAuthPass, int verifyCert, String[] certificates){

        // Passes a null listener, so any listener set by an earlier Prepare is dropped. Later
        // status events are then only logged.
        Prepare(strUri, streamName, bHaveVideo, bHaveAudio, strAuthUser, strAuthPass, null, verifyCert, certificates);
        return nInit(strUri, streamName, bHaveVideo, bHaveAudio, strAuthUser, strAuthPass, verifyCert, certificates);
    }

    /**
     * Method for preparing the RTMP Source for usage
     *
     * @param strUri           The URL of the stream
     * @param streamname       The name of the stream
     * @param bHaveVideo       Is there a video track?
     * @param bHaveAudio       Is there an audio track?
     * @param strAuthUser      Username for authentication
     * @param strAuthPw        Password for authentication
     * @param listener         event listener
     * @param verifyCert       verifyCert
     * @param certificates     certificates
     */
    public void Prepare(String strUri, String streamname,
                         boolean bHaveVideo, boolean bHaveAudio,
                         String strAuthUser, String strAuthPw, StreamEventListener listener, int verifyCert, String[] certificates){
        m_strUri = strUri;
        m_strStreamname = streamname;
        m_bHaveVideo = bHaveVideo;
        m_bHaveAudio = bHaveAudio;
        // Video and audio fields are zeroed on every Prepare, so values from setWidth or setHeight
        // made before it are lost.
        m_iVideoWidth = 0;
        m_iVideoHeight = 0;
        m_iVideoFramerate = 0;
        m_iVideoBitrate = 0;
        m_iAudioSampleRate = 0;
        m_iAudioBitrate = 0;
        m_iAudioChannels = 0;
        m_strAuthUser = strAuthUser;
        m_strAuthPass = strAuthPw;

        isPrepared = true;
        // set the event listener
        this.listener = listener;
        this.verifyCert = verifyCert;
        this.certificates = certificates;
    }

    /**
     * The status callback used in native code
     *
     * @param eventCode eventCode
     */
    public void StatusCallback(int eventCode) {
        // Invoked from native code. With no listener the event is only logged.
        Logger.log(Logger.LogLevel.DEBUG, "StatusCallback", "status : " + eventCode);

        if (listener != null) {
            // Event type 0 marks a status event, while RTMPStream uses type 1 for statistics.
            listener.onStreamEvent(new StreamEvent(0, eventCode));
        }
    }
}
