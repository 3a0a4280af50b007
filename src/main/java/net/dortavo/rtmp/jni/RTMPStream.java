package net.dortavo.rtmp.jni;

import java.nio.ByteBuffer;

import net.lanvarel.nanoStream.streamer.Logger;
import net.lanvarel.nanoStream.streamer.StreamEvent;
import net.lanvarel.nanoStream.streamer.StreamEventListener;

/**
 * Class RTMPStream
 */
public class RTMPStream {
    private String m_strUri;
    private String m_strStreamname;

    private boolean m_bHaveVideo;
    private boolean m_bHaveAudio;
    private boolean m_bBackupMp4;
    private boolean m_bSendRtmp;

    private int m_iVideoWidth;
    private int m_iVideoHeight;
    private int m_iVideoFramerate;
    private int m_iVideoBitrate;

    private int m_iVideoWidthMp4;
    private int m_iVideoHeightMp4;
    private int m_iVideoFramerateMp4;
    private int m_iVideoBitrateMp4;

    private int m_iAudioSampleRate;
    private int m_iAudioBitrate;
    private int m_iAudioChannels;

    private String m_strAuthUser;
    private String m_strAuthPass;

    private String m_mp4RecordPath;
    private StreamEventListener listener;
    private int verifyCert = 0;
    private String[] certificates = null;

    /**
     * Set only by PrepareMp4 and never cleared. Once true, every parameterless Init uses the
     * MP4-specific video values.
     */
    private boolean mp4Prepared = false;
    /**
     * Starts false and there is no constructor, so the parameterless Init throws until Prepare or
     * a value-taking Init has run.
     */
    private boolean isPrepared = false;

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
     * Init the publishing
     *
     * @return int
     */
    public int Init() {
        // The IllegalStateException is wrapped, so a catch for IllegalStateException alone does
        // not see it.
        if(!isPrepared)
            throw new RuntimeException(new IllegalStateException("You need to prepare the stream data before using this method."));
        int rtmpInitStatus = 0;
        int mp4InitStatus = 0;

        // RTMP is initialized before MP4. MP4 init still runs when RTMP init fails.
        if(m_bSendRtmp)
            rtmpInitStatus = nInitRtmp(
                    m_strUri,
                    m_strStreamname,
                    m_bHaveVideo,
                    m_iVideoWidth,
                    m_iVideoHeight,
                    m_iVideoFramerate,
                    m_iVideoBitrate,
                    m_bHaveAudio,
                    m_iAudioSampleRate,
                    m_iAudioBitrate,
                    m_iAudioChannels,
                    m_strAuthUser,
                    m_strAuthPass,
                    verifyCert, certificates);

        if(m_bBackupMp4)
        {
            // MP4 gets its own size, frame rate and bitrate only after PrepareMp4, otherwise it
            // reuses the RTMP video values. Audio settings are always shared.
            if(mp4Prepared)
                mp4InitStatus = nInitMp4(
                    m_mp4RecordPath,
                    m_bHaveVideo,
                    m_iVideoWidthMp4,
                    m_iVideoHeightMp4,
                    m_iVideoFramerateMp4,
                    m_iVideoBitrateMp4,
                    m_bHaveAudio,
                    m_iAudioSampleRate,
                    m_iAudioBitrate,
                    m_iAudioChannels);
            else
                mp4InitStatus = nInitMp4(
                    m_mp4RecordPath,
                    m_bHaveVideo,
                    m_iVideoWidth,
                    m_iVideoHeight,
                    m_iVideoFramerate,
                    m_iVideoBitrate,
                    m_bHaveAudio,
                    m_iAudioSampleRate,
                    m_iAudioBitrate,
                    m_iAudioChannels);
        }

        // A nonzero RTMP status wins over the MP4 status. Both stay 0 when neither output is
        // enabled.
        if ( 0 != rtmpInitStatus) return  rtmpInitStatus;
        if ( 0 != mp4InitStatus) return  mp4InitStatus;

        // Both statuses are 0 at this point.
        return rtmpInitStatus;
    }

    /**
     *
     * @param strUri strUri
     * @param streamName streamName
     * @param bHaveVideo bHaveVideo
     * @param iWidth iWidth
     * @param iHeight iHeight
     * @param iFramerate iFramerate
     * @param iBitrate iBitrate
     * @param bHaveAudio bHaveAudio
     * @param iSamplerate iSamplerate
     * @param iAudioBitrate iAudioBitrate
     * @param iAudioChannels iAudioChannels
     * @param strAuthUser strAuthUser
     * @param strAuthPass strAuthPass
     * @return int
     */
    public int Init(  String strUri,
                      String streamName,
                      boolean bHaveVideo,
                      int iWidth,
                      int iHeight,
                      int iFramerate,
                      int iBitrate,
                      boolean bHaveAudio,
                      int iSamplerate,
                      int iAudioBitrate,
                      int iAudioChannels,
                      String strAuthUser,
                      String strAuthPass ){

        // RTMP only, with no MP4 backup and an empty record path. The current listener and
        // certificate settings are kept.
        return Init(strUri, streamName, bHaveVideo,
                iWidth, iHeight, iFramerate, iBitrate,
                bHaveAudio, iSamplerate, iAudioBitrate, iAudioChannels,
                strAuthUser, strAuthPass,
                true, false, "");
    }
    /**
     * Prepare and init the publishing with the given values.
     * Returns the MP4 init status when the MP4 backup is enabled, else the RTMP init status.
     *
     * @param strUri strUri
     * @param streamName streamName
     * @param bHaveVideo bHaveVideo
     * @param iWidth iWidth
     * @param iHeight iHeight
     * @param iFramerate iFramerate
     * @param iBitrate iBitrate
     * @param bHaveAudio bHaveAudio
     * @param iSamplerate iSamplerate
     * @param iAudioBitrate iAudioBitrate
     * @param iAudioChannels iAudioChannels
     * @param strAuthUser The USER used for authentication
     * @param strAuthPass The PW used for authentication
     * @param bSendRtmp bSendRtmp
     * @param bBackupMp4 bBackupMp4
     * @param mp4RecordPath mp4RecordPath
     * @return int
     */
    public int Init(  String strUri,
                      String streamName,
                      boolean bHaveVideo,
                      int iWidth,
                      int iHeight,
                      int iFramerate,
                      int iBitrate,
                      boolean bHaveAudio,
                      int iSamplerate,
                      int iAudioBitrate,
                      int iAudioChannels,
                      String strAuthUser,
                      String strAuthPass,
                      boolean bSendRtmp,
                      boolean bBackupMp4,
                      String mp4RecordPath  ){
        // Re-prepares with the instance's current listener, verifyCert and certificates, so those
        // survive this call.
        Prepare(strUri, streamName, bHaveVideo,
                iWidth, iHeight, iFramerate, iBitrate,
                bHaveAudio, iSamplerate, iAudioBitrate, iAudioChannels,
                strAuthUser, strAuthPass,
                bSendRtmp, bBackupMp4, mp4RecordPath,
                this.listener, this.verifyCert, this.certificates);

        int rtmpInitStatus = 0;

        // Unlike the parameterless Init there is no isPrepared check here, since Prepare above has
        // just set it.
        if(bSendRtmp) {
            rtmpInitStatus = nInitRtmp(
                strUri,
                streamName,
                bHaveVideo,
                iWidth,
                iHeight,
                iFramerate,
                iBitrate,
                bHaveAudio,
                iSamplerate,
                iAudioBitrate,
                iAudioChannels,
                strAuthUser,
                strAuthPass,
                verifyCert, certificates);
        }

        // MP4 always uses the RTMP video values here, even after PrepareMp4.
        if(bBackupMp4)
            return nInitMp4(
                mp4RecordPath,
                bHaveVideo,
                iWidth,
                iHeight,
                iFramerate,
                iBitrate,
                bHaveAudio,
                iSamplerate,
                iAudioBitrate,
                iAudioChannels);

        return rtmpInitStatus;
    }

    /**
     * Method for preparing the RTMP Stream for usage
     *
     * @param strUri           The URL of the stream
     * @param streamname       The name of the stream
     * @param bHaveVideo       Is there a video track?
     * @param iWidth           width
     * @param iHeight          height
     * @param iFramerate       framerate
     * @param iBitrate         bitrate
     * @param bHaveAudio       Is there an audio track?
     * @param iSamplerate      samplerate
     * @param iAudioBitrate    audio bitrate
     * @param iAudioChannels   audiochannels
     * @param strAuthUser      Username for authentication
     * @param strAuthPw        Password for authentication
     * @param bSendRtmp        bSendRtmp
     * @param bBackupMp4       bBackupMp4
     * @param mp4RecordPath    mp4RecordPath
     * @param listener         event listener
     * @param verifyCert       verifyCert
     * @param certificates     certificates
     */
    public void Prepare(String strUri, String streamname,
                 boolean bHaveVideo, int iWidth, int iHeight, int iFramerate, int iBitrate,
                 boolean bHaveAudio, int iSamplerate, int iAudioBitrate, int iAudioChannels, String strAuthUser, String strAuthPw,
                 boolean bSendRtmp, boolean bBackupMp4, String mp4RecordPath, StreamEventListener listener, int verifyCert, String[] certificates){
        // Does not touch mp4Prepared or the MP4 video fields, so values from PrepareMp4 survive.
        m_strUri = strUri;
        m_strStreamname = streamname;
        m_bHaveVideo = bHaveVideo;
        m_bHaveAudio = bHaveAudio;
        m_bBackupMp4 = bBackupMp4;
        m_bSendRtmp = bSendRtmp;

        m_iVideoWidth = iWidth;
        m_iVideoHeight = iHeight;
        m_iVideoFramerate = iFramerate;
        m_iVideoBitrate = iBitrate;

        m_iAudioSampleRate = iSamplerate;
        m_iAudioBitrate = iAudioBitrate;
        m_iAudioChannels = iAudioChannels;

        m_strAuthUser = strAuthUser;
        m_strAuthPass = strAuthPw;

        // Overwrites any path from PrepareMp4. Call PrepareMp4 after Prepare to keep its path.
        m_mp4RecordPath = mp4RecordPath;

        // now the data is prepared and the rtmpstream can be initialized.
        isPrepared = true;
        // set the event listener
        this.listener = listener;
        // listener may be null, and callbacks then only log.
        this.verifyCert = verifyCert;
        this.certificates = certificates;
    }


    /**
    *	Method for preparing the Mp4 Backup Stream parameters
    * @param iWidth iWidth
    * @param iHeight iHeight
    * @param iFramerate iFramerate
    * @param iBitrate  iBitrate
    * @param mp4RecordPath recordPath
    */
    public void PrepareMp4(String mp4RecordPath, int iWidth, int iHeight, int iFramerate, int iBitrate){
        // A later Prepare or value-taking Init replaces this path with its own argument.
        m_mp4RecordPath = mp4RecordPath;

        m_iVideoWidthMp4 = iWidth;
        m_iVideoHeightMp4 = iHeight;
        m_iVideoFramerateMp4 = iFramerate;
        m_iVideoBitrateMp4 = iBitrate;

        // Never reset, so the MP4 values stay in use for the life of the instance.
        mp4Prepared = true;
    }

    /**
     * Native function to init the rtmp-stream
     *
     * @param strUri           The target URL
     * @param streamname       The target STREAMNAME
     * @param bHaveVideo       Are we sending video?
     * @param iWidth           width
     * @param iHeight          height
     * @param iFramerate       framerate
     * @param iBitrate         bitrate
     * @param bHaveAudio       Are we sending audio?
     * @param iSamplerate      samplerate
     * @param iAudioBitrate    audio bitrate
     * @param iAudioChannels   audiochannels
     * @param strAuthUser      Username for authentication
     * @param strAuthPw        Password for authentication
     * @param verifyCert       verifyCert
     * @param certificates     certificates
     * @return int
     */
    protected native int nInitRtmp(String strUri, String streamname,
                         boolean bHaveVideo, int iWidth, int iHeight, int iFramerate, int iBitrate,
                         boolean bHaveAudio, int iSamplerate, int iAudioBitrate,
                         int iAudioChannels, String strAuthUser, String strAuthPw, int verifyCert, String[] certificates);

    /**
     * Native function to init the mp4-stream
     *
     * @param streamname       The mp4 record path
     * @param bHaveVideo       Are we sending video?
     * @param iWidth           width
     * @param iHeight          height
     * @param iFramerate       framerate
     * @param iBitrate         bitrate
     * @param bHaveAudio       Are we sending audio?
     * @param iSamplerate      samplerate
     * @param iAudioBitrate    audio bitrate
     * @param iAudioChannels   audiochannels
     * @return int
     */
    protected native int nInitMp4(String streamname,
                    boolean bHaveVideo, int iWidth, int iHeight, int iFramerate, int iBitrate,
                    boolean bHaveAudio, int iSamplerate, int iAudioBitrate, int iAudioChannels);

    /**
     * Native function to set the connection information
     *
     * @param av av
     * @return int
     */
    public native int SetConnectInfo(String av);

    /**
     * Native function to crop image data
     *
     * @param iWidth iWidth
     * @param iHeight iHeight
     * @param left left
     * @param top top
     * @param outWidth outWidth
     * @param data data
     * @param outdata outdata
     * @return int
     */
    public native int cropTo(int iWidth, int iHeight, int left, int top, int outWidth, byte[] data, byte[] outdata);

    /**
     * Native function to close the native rtmp-stream
     *
     * @return int
     */
    public native int Close();

    /**
     * Native function to release the native rtmp-stream
     *
     * @return int
     */
    public native int Release();

    /**
     * Native function to create the native rtmp-stream
     *
     * @param strUri strUri
     * @param streamname streamname
     * @param outWidth outWidth
     * @param outHeight outHeight
     * @param outFramerate outFramerate
     * @param outBitrate outBitrate
     * @return int
     */
    public native int Create(String strUri, String streamname, int outWidth, int outHeight,
                             int outFramerate, int outBitrate);

    /**
     * Native function to send the metadata
     *
     * @param strLetterBox   strLetterBox
     * @param iAudioTimeScale   iAudioTimeScale
     * @param iVideoTimeScale   iVideoTimeScale
     * @param isAudioOnly isAudioOnly
     * @return int
     */
    public native int SendMetaData(String strLetterBox, String iAudioTimeScale, String iVideoTimeScale, boolean isAudioOnly);

    /**
     * Native function to send audio
     *
     * @param audioBuffer audioBuffer
     * @param audioBufferSize audioBufferSize
     * @param audioBufferInfo audioBufferInfo
     * @param audioBufferPts audioBufferPts
     * @param audioBufferTyp audioBufferTyp
     * @return int
     */
    public native int PutAudio(byte[] audioBuffer, int audioBufferSize, long audioBufferInfo, int audioBufferPts, int audioBufferTyp);

    /**
     * Native function to put video Data
     *
     * @param videoBuffer videoBuffer
     * @param videoBufferSize videoBufferSize
     * @param videoBufferInfo videoBufferInfo
     * @param videoBufferPts videoBufferPts
     * @param videoBufferTyp videoBufferTyp
     * @return int
     */
    public native int PutVideo(byte[] videoBuffer, int videoBufferSize, long videoBufferInfo, int videoBufferPts, int videoBufferTyp);

    /**
     * Native function to flush the buffer
     *
     * @return int
     */
    public native int FlushBuffer();

    /**
     * Native function to change the Loglevel
     *
     * @param iLogLevel iLogLevel
     * @return int
     */
    public native int SetLogLevel(int iLogLevel);

    /**
     * The status callback used in native code
     *
     * @param eventCode eventCode
     */
    public void StatusCallback(int eventCode) {
        // Invoked from native code. With no listener the event is only logged.
        Logger.log(Logger.LogLevel.DEBUG, "StatusCallback", "eventCode : " + eventCode);

        if (listener != null) {
            // Event type 0 marks a status event, and statistics use type 1.
            listener.onStreamEvent(new StreamEvent(0, eventCode));
        }
    }

    /**
     * The statistics callback used in native code
     *
     * @param buffer_size         The output buffer size.
     * @param buffer_fillness     The fillness state of the output buffer.
     * @param bitrate             The output bitrate.
     */
    public void StatisticsCallback(int buffer_size, int buffer_fillness, long bitrate) {

        // Writes three DEBUG lines on every callback.
        Logger.log(Logger.LogLevel.DEBUG, "StatisticsCallback", "output_buffer_size: " + buffer_size);
        Logger.log(Logger.LogLevel.DEBUG, "StatisticsCallback", "output_buffer_fillness: " + buffer_fillness);
        Logger.log(Logger.LogLevel.DEBUG, "StatisticsCallback", "output_bitrate: " + bitrate);

        if (listener != null) {
            // The frame rate sent is the last stored one, so updateVideoParams changes it even
            // without a re-init.
            listener.onStreamEvent(new StreamEvent(1, 0, buffer_size, buffer_fillness, bitrate, m_iVideoFramerate));
        }
    }

    /**
     * Native function to swap video UV planes direct
     *
     * @param videoData videoData
     * @param width width
     * @param height height
     * @param rotation rotation
     * @param pixelstride pixelstride
     * @return int
     */
    public native int SwapVideoUVDirect(ByteBuffer videoData, int width, int height, int rotation, int pixelstride );

    /**
     * Check if RTMP sending is enabled
     *
     * @return boolean true, false
     */
    public boolean isSendRtmp() {
        // False until a Prepare has run.
        return m_bSendRtmp;
    }

    /**
     * Sets the width.
     */
    public void setWidth(int m_iVideoWidth) {
        // Stores only. The native stream sees the new width at the next Init.
        this.m_iVideoWidth = m_iVideoWidth;
    }

    public void setWidthMp4(int m_iVideoWidthMp4) {
        this.m_iVideoWidthMp4 = m_iVideoWidthMp4;
    }

    /**
     * Sets the height.
     */
    public void setHeight(int m_iVideoHeight) {
        this.m_iVideoHeight = m_iVideoHeight;
    }

    public void setHeightMp4(int m_iVideoHeightMp4) {
        this.m_iVideoHeightMp4 = m_iVideoHeightMp4;
    }

    /**
     * Sets the uri.
     *
     * @param m_strUri m_strUri
     */
    public void setUri(String m_strUri) {
        this.m_strUri = m_strUri;
    }

    /**
     * Update the resolution and init again
     *
     * @param width   width
     * @param height  height
     */
    public void updateResolution(int width, int height)
    {
        this.m_iVideoWidth = width;
        this.m_iVideoHeight = height;
        // Re-prepares and re-initializes the native outputs, and the returned status is discarded.
        // An MP4 backup gets the new size too, not the MP4-specific values.
        Init(m_strUri, m_strStreamname, m_bHaveVideo, m_iVideoWidth,
                m_iVideoHeight, m_iVideoFramerate, m_iVideoBitrate, m_bHaveAudio, m_iAudioSampleRate,
                m_iAudioBitrate, m_iAudioChannels, m_strAuthUser,
                m_strAuthPass, m_bSendRtmp, m_bBackupMp4, m_mp4RecordPath);
    }

    /**
     * Update the video params
     *
     * @param iWidth       iWidth
     * @param iHeight      iHeight
     * @param iFramerate   iFramerate
     * @param iBitrate     iBitrate
     */
    public void updateVideoParams(int iWidth, int iHeight, int iFramerate, int iBitrate)
    {
        // Stores only. Nothing is re-initialized until the next Init.
        this.m_iVideoBitrate = iBitrate;
        this.m_iVideoFramerate = iFramerate;
        this.m_iVideoHeight = iHeight;
        this.m_iVideoWidth = iWidth;
    }

    /**
     * Update the video params for Mp4
     *
     * @param iWidth       iWidth
     * @param iHeight      iHeight
     * @param iFramerate   iFramerate
     * @param iBitrate     iBitrate
     */
    public void updateVideoParamsMp4(int iWidth, int iHeight, int iFramerate, int iBitrate)
    {
        // Used only by the parameterless Init, and only once PrepareMp4 has run.
        this.m_iVideoBitrateMp4 = iBitrate;
        this.m_iVideoFramerateMp4 = iFramerate;
        this.m_iVideoHeightMp4 = iHeight;
        this.m_iVideoWidthMp4 = iWidth;
    }

    /**
     * Update the audio params
     *
     * @param iSamplerate      samplerate
     * @param iAudioBitrate    audio bitrate
     * @param iAudioChannels   audiochannels
     */
    public void updateAudioParams(int iSamplerate, int iAudioBitrate, int iAudioChannels)
    {
        // Stores only. Audio settings apply to both RTMP and MP4 at the next Init.
        this.m_iAudioBitrate = iAudioBitrate;
        this.m_iAudioChannels = iAudioChannels;
        this.m_iAudioSampleRate = iSamplerate;
    }

    /**
     * Check if the MP4 backup is enabled
     *
     * @return boolean true, false
     */
    public boolean isBackupMp4() {
        // False until a Prepare has run.
        return m_bBackupMp4;
    }

}
