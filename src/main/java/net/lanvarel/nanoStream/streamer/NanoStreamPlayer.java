package net.lanvarel.nanoStream.streamer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import net.lanvarel.nanoStream.streamer.Logger.LogLevel;
import net.dortavo.rtmp.jni.MediaData;
import net.dortavo.rtmp.jni.MetaData;
import net.dortavo.rtmp.jni.RTMPSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Player by owning at most one PlayerThread at a time; start() replaces it,
 * stopPlayback() joins and drops it, and the surface callbacks forward surface changes to it under
 * lock.
 */
public class NanoStreamPlayer extends Player {

    /**
     * Per-session worker: run() connects, probes tracks, starts decoders and render threads, then
     * feeds one video and one audio unit per iteration until stopped or disconnected, and repeats
     * the whole pass while looping is set; its seek, pause, resume and setSurface methods are
     * called from other threads.
     */
    final class PlayerThread extends Thread {
        private MediaCodec videoCodec = null;
        private MediaCodec audioCodec = null;
        private Surface surface;

        private VideoRenderThread videoRenderThread = null;
        private AudioRenderThread audioRenderThread = null;
        private AudioOutput audioOutput;

        /**
         * Reloaded from the config on every pass of run() before any use.
         */
        private boolean hasVideo = true;
        private boolean hasAudio = true;

        private PlayerConfig config;

        /**
         * Polled by the probe loop and the feed loop; requestStop sets it from another thread, and
         * run() also sets it itself when no track is found and it will not loop.
         */
        private boolean stopRequested = false;
        private MediaFormat videoFormat = new MediaFormat();
        private MediaFormat audioFormat = new MediaFormat();
        /**
         * True only once the matching decoder has been created and configured in the current pass;
         * every pass resets both, and start-up and the feed loop skip a track whose flag is false.
         */
        private boolean videoReady = false;
        private boolean audioReady = false;

        /**
         * Cached from getInputBuffers() after each decoder start and indexed by the ids
         * dequeueInputBuffer returns; setSurface refreshes the video array when it rebuilds the
         * decoder.
         */
        private ByteBuffer[] videoInputBuffers = null;
        private ByteBuffer[] audioInputBuffers = null;

        /**
         * Each holds at most one access unit in a 1024 * 1024 byte buffer filled by RTMPSource; a
         * datasize above zero means a unit is still waiting for a free decoder input buffer, and
         * the next feed iteration retries it instead of fetching a new one.
         */
        private MediaData videoData = null;
        private MediaData audioData = null;
        private MetaData metaHolder = null;
        /**
         * firstPts is the metadata pts treated as zero; while ptsBaseSet is true no base has been
         * captured, and the first metadata with a positive pts captures it once for this
         * PlayerThread.
         */
        private long firstPts = 0;
        private boolean ptsBaseSet = true;

        /**
         * videoLock serialises the video decoder and videoData between the feed loop, SeekTask's
         * flush, setSurface's decoder swap and releaseVideoDecoder; audioLock does the same for
         * the audio feed and releaseAudioDecoder; metaLock covers metadata reads.
         */
        private ReentrantLock videoLock = null;
        private ReentrantLock audioLock = null;
        private ReentrantLock metaLock = null;

        private RTMPSource rtmpSource = null;
        /**
         * Filled from CanPause and CanSeek once tracks are found and false until then, so seek()
         * refuses and the outer pause() stops playback instead of pausing.
         */
        private Boolean pausable = false;
        private Boolean seekable = false;
        /**
         * Set by pause() and seek() through beginSeek and cleared by endSeek from resumePlayback
         * or SeekTask.
         */
        private Boolean seekPending = false;
        /**
         * Wall-clock milliseconds at which the position last handed to the render threads is due;
         * setSurface starts a replacement video render thread on this same time base.
         */
        private long playbackClock;

        /**
         * Playback position in ms recorded at pause or seek; a rebuilt video render thread takes
         * it as its timestamp offset.
         */
        private long pauseTime;
        /**
         * Last position returned by getPlaybackTime, returned again when neither render thread
         * exists.
         */
        private int playbackPosition = 0;

        private long now;
        /**
         * Milliseconds without fetched or decoded data after which the feed loop declares a
         * disconnect, taken from the config's stats interval.
         */
        private long timeoutMs;

        /**
         * Defaults for the AudioTrack; configureAudio replaces them with the audio track format's
         * values.
         */
        private int sampleRate = 44100;
        private int channelCount = 2;

        /**
         * looping comes from the reconnect setting and keeps run()'s outer loop going; liveStream
         * (a timeout of zero or less) lets the track probe retry without limit; requestStop clears
         * both.
         */
        private boolean looping = false;
        private boolean liveStream = false;
        /**
         * Video units queued since run() began or setSurface last rebuilt the decoder; while it is
         * zero only config units and I-frames are passed to the decoder.
         */
        private long framesSinceReset;
        /**
         * Keeps the end code 10 reported at most once and, once set, makes run() close the source
         * even when looping.
         */
        private boolean endReported = false;

        public PlayerThread(final Surface surface, PlayerConfig free) {
            if (null != surface) {
                this.surface = surface;
            } else {
                this.surface = null;
            }

            this.config = free;

            videoLock = new ReentrantLock();
            audioLock = new ReentrantLock();
            metaLock = new ReentrantLock();
            this.framesSinceReset = 0;

            this.videoData = new MediaData();
            this.videoData.init(1024 * 1024);

            this.audioData = new MediaData();
            this.audioData.init(1024 * 1024);

            this.metaHolder = new MetaData();

            // The no-argument Handler constructor needs a Looper on the current thread, so a
            // PlayerThread has to be constructed on such a thread; start() constructs it on its
            // caller's thread.
            Handler mHandler = new Handler();

            this.now = 0;
            lastDataTime = 0;
            this.timeoutMs = config.getStatsInterval();

            this.endReported = false;
        }

        /**
         * Asks the source for the video track format, which fills videoFormat; on result 0 a
         * decoder is created for the format's MIME type and configured to render into the current
         * surface. The returned code is the source's, so a 0 followed by a failed decoder creation
         * stops further video probing while videoReady stays false.
         */
        private int configureVideo() {
            int res = rtmpSource.GetTrackFormat(TrackType.TRACK_VIDEO.getValue(), videoFormat, videoData);
            if (res == 0) {
                String mime = videoFormat.getString(MediaFormat.KEY_MIME);
                try {
                    videoCodec = MediaCodec.createDecoderByType(mime);
                    videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                    videoCodec.configure(videoFormat, surface, null, 0);
                    videoReady = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return res;
        }

        /**
         * Audio counterpart of configureVideo, configured without a surface; it also takes sample
         * rate and channel count from the track format, and MediaFormat.getInteger throws if
         * either key is missing.
         */
        private int configureAudio() {
            int res = rtmpSource.GetTrackFormat(TrackType.TRACK_AUDIO.getValue(), audioFormat, audioData);
            if (res == 0) {
                String mime = audioFormat.getString(MediaFormat.KEY_MIME);
                this.sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                this.channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                // After GetTrackFormat, audioData holds the codec-specific configuration bytes;
                // they are copied into a separate buffer because audioData is reused for every
                // later audio unit.
                int audioConfigSize = this.audioData.datasize;
                if (audioConfigSize > 0) {
                    ByteBuffer csd0 = ByteBuffer.allocate(audioConfigSize);
                    csd0.clear();
                    // The buffer's content starts at its array offset in the backing array, so
                    // copying from there takes its first datasize bytes.
                    int startOffser = this.audioData.buffer.arrayOffset();
                    csd0.put(this.audioData.buffer.array(), startOffser, this.audioData.datasize);
                    // Rewinding leaves position 0 so the decoder reads the whole configuration;
                    // csd-0 is the MediaFormat key decoders take codec-specific data from.
                    csd0.rewind();
                    audioFormat.setByteBuffer("csd-0", csd0);
                }
                try {

                    audioCodec = MediaCodec.createDecoderByType(mime);
                    audioCodec.configure(audioFormat, null, null, 0);
                    audioReady = true;
                } catch (Throwable e) {

                    e.printStackTrace();
                }
            }

            return res;
        }

        /**
         * Runs a seek off the caller's thread: the source seeks, both decoders are flushed to
         * discard pre-seek data, the playback clock moves to now plus the buffer size, both render
         * threads restart at the target position, and endSeek lets the feed loop fetch again. The
         * result is true only when the source's Seek returned 0, though flushing and the clock
         * reset happen either way.
         */
        public class SeekTask extends AsyncTask<Integer, Integer, Boolean> {
            private PlayerThread p;

            public SeekTask() {
                this.p = PlayerThread.this;
            }

            @Override
            protected Boolean doInBackground(Integer... params) {
                int time = params[0];

                if (this.p.rtmpSource != null) {

                    int res = this.p.rtmpSource.Seek((long) time);
                    // Holding videoLock keeps the flush from landing between the feed loop's
                    // dequeue and queue of a video input buffer.
                    this.p.videoLock.lock();
                    try {
                        if (this.p.videoCodec != null) {
                            try {
                                this.p.videoCodec.flush();
                            } catch (IllegalStateException e) {
                                Logger.logWithThrowable(Logger.LogLevel.WARN, getClass().getCanonicalName(), "Wasn't able to flush video decoder", e);
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        this.p.videoLock.unlock();
                    }
                    if (this.p.audioCodec != null) {
                        try {
                            this.p.audioCodec.flush();
                        } catch (IllegalStateException e) {
                            Logger.logWithThrowable(Logger.LogLevel.WARN, SeekTask.class.getCanonicalName(), "Wasn't able to flush audio decoder", e);
                        }
                    }

                    // Example: a buffer size of 1000 and target 30000 put position 30000 at 1000
                    // ms from now, so the first audio after the seek is due about a second later.
                    long newPlaybackClock = System.currentTimeMillis() + this.p.config.getBufferSize();
                    this.p.setPlaybackClock(newPlaybackClock);
                    this.p.setPauseTime((long) time);

                    if (null != this.p.videoRenderThread) {
                        // Video is started 150 ms later than audio, the same offset run() and
                        // setSurface use.
                        this.p.videoRenderThread.resetTimestamps(newPlaybackClock + 150, time);
                    }
                    if (null != this.p.audioRenderThread) {
                        this.p.audioRenderThread.resetTimestamps(newPlaybackClock, time);
                    }

                    // Clears seekPending so the feed loop fetches again; seeking stays true until
                    // a render thread releases its first buffer after the seek.
                    this.p.endSeek();
                    if (res == 0)
                        return true;
                    else
                        return false;
                } else
                    return false;
            }

        }

        /**
         * While seekPending is set the feed loop skips GetData, discards any pending audio unit
         * and suspends the data timeout.
         */
        private void beginSeek() {
            seekPending = true;
        }

        public final void endSeek() {
            seekPending = false;
        }

        /**
         * stop and release are tried separately so a failing stop does not skip release; the field
         * is nulled while videoLock is still held.
         */
        private void releaseVideoDecoder() {
            videoLock.lock();
            try {
                if (null != videoCodec) {
                    try {
                        videoCodec.stop();
                    } catch (Exception e) {
                        Logger.log(Logger.LogLevel.WARN, "PlayerThread", "Failed to stop video decoder");
                    }
                    try {
                        videoCodec.release();
                    } catch (Exception e) {
                        Logger.log(Logger.LogLevel.WARN, "PlayerThread", "Failed to release video decoder");
                    }
                    videoCodec = null;
                }
            } finally {
                videoLock.unlock();
            }
        }

        /**
         * Audio counterpart of releaseVideoDecoder, under audioLock.
         */
        private void releaseAudioDecoder() {
            audioLock.lock();
            try {
                if (null != audioCodec) {
                    try {
                        audioCodec.stop();
                    } catch (Exception e) {
                        Logger.log(Logger.LogLevel.WARN, "PlayerThread", "Failed to stop audio decoder");
                    }
                    try {
                        audioCodec.release();
                    } catch (Exception e) {
                        Logger.log(Logger.LogLevel.WARN, "PlayerThread", "Failed to release audio decoder");
                    }
                    audioCodec = null;
                }
            } finally {
                audioLock.unlock();
            }
        }

        /**
         * Clearing looping ends run()'s outer loop after the current pass, and clearing liveStream
         * lets the probe loop's retry count run out.
         */
        public final void requestStop() {
            stopRequested = true;
            looping = false;
            liveStream = false;
        }

        /**
         * One pass of the do-while is one connection: create the source if absent, Init it, probe
         * track formats, start decoders and render threads, feed until stop or disconnect, then
         * join the render threads and release decoders and audio output. The source survives into
         * the next pass only while looping and no end was reported.
         */
        @Override
        public final void run() {
            stopRequested = false;
            endSeek();
            framesSinceReset = 0;

            videoReady = false;
            audioReady = false;
            endReported = false;

            sampleRate = 44100;
            channelCount = 2;

            looping = config.isReconnect();
            liveStream = (config.getTimeout() <= 0);
            // Example: a timeout of 250 is rounded up to 300 and gives three probe rounds 100 ms
            // apart; the rounded value is written back into the shared config.
            if ((config.getTimeout() % 100) > 0) {
                config.setTimeout(config.getTimeout() + (100 - (config.getTimeout() % 100)));
            }
            int cntRetry = (int) (config.getTimeout() / 100);
            // For a live stream (timeout of zero or less) cntRetry is forced to 1 but never
            // consumed, so probing goes on until a track is found or a stop is requested.
            if (cntRetry <= 0) {
                cntRetry = 1;
            }

            do {
                // rtmpSource is kept across passes when looping without an end report, so Create
                // runs only on the first pass or after the source was closed.
                if (rtmpSource == null) {
                    rtmpSource = new RTMPSource();

                    int result;

                    // With a log config the source logs to folder plus file name with the
                    // configured priority and file limit; otherwise empty values are passed.
                    Logger.LogConfig lc = streamConfig;
                    if (lc != null) {
                        result = rtmpSource.Create(config.getUrl(), lc.getFolder() + lc.getFileName(), lc.getPriority(), lc.getMaxFiles());
                    } else {
                        result = rtmpSource.Create(config.getUrl(), "", 0, 0);
                    }

                    // A failed Create posts event type 3 carrying the code and requests a stop;
                    // the rest of the pass still runs, but stopRequested skips probing and
                    // feeding, and with looping cleared no further pass follows.
                    if (result != 0) {
                        postEvent(3, result);
                        Logger.log(Logger.LogLevel.ERROR, "PlayerThread", "RTMPSource Init failed with code: " + result + " - " + ErrorMessages.describeError(result));
                        requestStop();
                    }
                }

                // Tags are copied into a String array for Init; each element is cast, so a
                // non-String tag throws ClassCastException.
                String[] arr = new String[config.getTags().size()];
                for (int i = 0; i < config.getTags().size(); i++) {
                    arr[i] = (String) config.getTags().get(i);
                }

                // Recording is passed as 1 or 0; a nonzero result is handled the same way as a
                // failed Create.
                int initresult = rtmpSource.Init(config.getStreamName(), config.getPassword(), true, true, config.getUser(), config.getToken(), config.isRecording() ? 1 : 0, arr);
                if (initresult != 0) {
                    postEvent(3, initresult);
                    Logger.log(Logger.LogLevel.ERROR, "PlayerThread", "RTMPSource Init failed with code: " + initresult + " - " + ErrorMessages.describeError(initresult));
                    requestStop();
                }

                hasVideo = config.isVideoEnabled();
                hasAudio = config.isAudioEnabled();

                // Each flag stays true until that track's format query returns 0; a disabled track
                // starts false and is never probed.
                boolean findVideoTrack = hasVideo;
                boolean findAudioTrack = hasAudio;
                videoReady = false;
                audioReady = false;
                // result codes of the last track format queries
                int videoIntermediate = 8;
                int audioIntermediate = 8;

                int retry = 0;
                // A track whose query already returned 0 is not queried again; for a non-live
                // stream with cntRetry 3 there are at most three rounds, each followed by a 100 ms
                // sleep.
                while (retry < cntRetry && (findVideoTrack || findAudioTrack) && !stopRequested) {
                    // live streams keep retrying until a track format is found
                    if (!liveStream) {
                        retry++;
                    }
                    if (hasVideo && videoIntermediate != 0) {
                        videoIntermediate = configureVideo();

                        if (videoIntermediate == 0) {
                            findVideoTrack = false;
                        }
                    }
                    if (hasAudio && audioIntermediate != 0) {
                        audioIntermediate = configureAudio();

                        if (audioIntermediate == 0) {
                            findAudioTrack = false;
                        }
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // A stop during probing clears the ready flags so no decoder is started;
                // configured decoders are still released at the end of the pass.
                if (stopRequested) {
                    audioReady = false;
                    videoReady = false;
                }

                // Both codes still at their starting value 8 selects the no-stream branch: while
                // looping, continue jumps to the loop condition and probes again on the same
                // source without any teardown; otherwise the state becomes STOPPED with event 6
                // and stopRequested ends the pass.
                if (videoIntermediate == 8 && audioIntermediate == 8) {
                    if (looping) {
                        continue;
                    } else {
                        state = PlayerState.STOPPED;
                        postEvent(0, 6);
                        stopRequested = true;
                    }
                } else {
                    // CanSeek and CanPause report 0 for yes.
                    duration = rtmpSource.GetDuration();
                    seekable = rtmpSource.CanSeek() == 0;
                    pausable = rtmpSource.CanPause() == 0;

                    if (videoReady) {
                        // The formats are published on the outer player, where getFormat returns
                        // the video one, and events 7 and 8 announce them.
                        NanoStreamPlayer.this.videoFormat = this.videoFormat;
                        Logger.log(Logger.LogLevel.INFO, "PlayerThread", "Video Format : " + String.valueOf(NanoStreamPlayer.this.videoFormat));
                        postEvent(0, 7);
                    }
                    if (audioReady) {
                        NanoStreamPlayer.this.audioFormat = this.audioFormat;
                        Logger.log(Logger.LogLevel.INFO, "PlayerThread", "Audio Format : " + String.valueOf(NanoStreamPlayer.this.audioFormat));
                        postEvent(0, 8);
                    }
                }

                if (videoReady) {
                    // The decoder has to be started before its input buffers can be fetched; the
                    // render thread is created here but started only below, once the playback
                    // clock is set.
                    videoCodec.start();
                    try {
                        videoInputBuffers = videoCodec.getInputBuffers();
                    } catch (IllegalStateException e) {
                        Logger.logWithThrowable(Logger.LogLevel.WARN, PlayerThread.class.getCanonicalName(), "Wasn't able to get input buffer", e);
                    }

                    this.videoRenderThread = new VideoRenderThread(videoCodec);
                }

                if (audioReady) {
                    // Any channel count other than 1 is played as stereo, so for example 6
                    // channels still get CHANNEL_OUT_STEREO.
                    int channelCfg = (channelCount != 1) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                    // The AudioTrack buffer is twice the platform minimum for this rate and layout
                    // at 16-bit PCM.
                    int min_buffer_size = (int) (2 * AudioTrack.getMinBufferSize(sampleRate, channelCfg, AudioFormat.ENCODING_PCM_16BIT));
                    Logger.log(LogLevel.DEBUG, "PlayerThread", "Min Audio Buffer Size SampleRate * ChannelCount * 2 (PCM 16 Bit) * 2: " + sampleRate + " * " + channelCount + " * 4 = " + min_buffer_size + "byte => 200 ms Buffer");
                    // The output is already playing when the render thread starts writing, so
                    // samples play as soon as they are written.
                    audioOutput = new AudioOutput(NanoStreamPlayer.this, AudioManager.STREAM_MUSIC, sampleRate, channelCfg, AudioFormat.ENCODING_PCM_16BIT, min_buffer_size, AudioTrack.MODE_STREAM);
                    audioOutput.play();

                    audioCodec.start();
                    try {
                        audioInputBuffers = audioCodec.getInputBuffers();
                    } catch (IllegalStateException e) {
                        Logger.logWithThrowable(Logger.LogLevel.WARN, PlayerThread.class.getCanonicalName(), "Wasn't able to get intput buffer", e);
                    }

                    this.audioRenderThread = new AudioRenderThread(audioCodec, audioOutput);
                }

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Example: with a buffer size of 1000, audio at position 0 is due 1000 ms from now
                // and video 1150 ms from now, plus whatever frameDuration the feed loop later
                // measures.
                long newPlaybackClock = System.currentTimeMillis() + config.getBufferSize();
                playbackClock = newPlaybackClock;
                if (videoReady) {
                    if (null != videoRenderThread) {
                        // The render thread was created just above for this pass, so it normally
                        // takes the start branch; resetTimestamps only applies to a thread already
                        // running.
                        if (!videoRenderThread.isAlive()) {
                            videoRenderThread.start(newPlaybackClock + 150);
                        } else {
                            videoRenderThread.resetTimestamps(newPlaybackClock + 150, 0);
                        }
                    }
                }
                if (audioReady) {
                    if (null != audioRenderThread) {
                        audioRenderThread.start(newPlaybackClock);
                    }
                }

                // Drops any unit left from the previous pass so the new decoders begin with
                // freshly fetched data.
                videoData.buffer.clear();
                videoData.datasize = 0;
                audioData.buffer.clear();
                audioData.datasize = 0;
                // Set by an end or error code from GetData or by the data timeout; it ends the
                // feed loop and makes the render threads drain remaining output instead of
                // stopping at once.
                boolean disconnect = false;
                // H.264 profile taken from the last seen SPS
                byte H264profile = 0;

                // Each iteration handles metadata, at most one video unit and at most one audio
                // unit, then the timestamp sync and the timeout check; waits are limited to 1 ms
                // decoder dequeues and a 1 ms sleep while a seek or pause is pending.
                while (!stopRequested && !Thread.interrupted()) {
                    now = System.currentTimeMillis();

                    // The flag is read once so the whole iteration treats the seek state the same
                    // even if another thread changes it meanwhile.
                    final boolean seekActive = seekPending;
                    if (seekActive) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!disconnect) {
                        metaLock.lock();
                        try {
                            // metaData is compared by reference, so only a String object different
                            // from the last one counts as new metadata.
                            rtmpSource.GetMetaData(metaHolder);

                            final String newMetaData = metaHolder.metaData;
                            long pts = metaHolder.pts;
                            if (metaData != newMetaData) {
                                metaData = newMetaData;
                                if (!metaData.isEmpty()) {
                                    // The first metadata with a positive pts fixes firstPts; later
                                    // metadata times are measured from it.
                                    if (ptsBaseSet && pts > 0) {
                                        ptsBaseSet = false;
                                        firstPts = pts;
                                    }

                                    // Example: firstPts 10000 and pts 15000 give 5000; at a
                                    // playback time of 4200 the callback is delayed 800 ms.
                                    // Metadata with relative pts 0 and metadata already behind
                                    // playback are delivered without delay.
                                    pts = (pts - firstPts);
                                    long delay = pts - getPlaybackTime();
                                    if (0 == pts || delay < 0) {
                                        delay = 0;
                                    }

                                    try {
                                        // Text that is not valid JSON is only printed, not
                                        // delivered.
                                        final JSONObject json = new JSONObject(metaData);

                                        // Listeners are invoked on the main thread, not on this
                                        // feed thread.
                                        Handler hand = new Handler(Looper.getMainLooper());
                                        hand.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                for (JsonCallback l : listeners) {
                                                    l.onJson(json);
                                                }
                                            }
                                        }, delay);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } finally {
                            metaLock.unlock();
                        }

                        // The video block holds videoLock throughout, so SeekTask's flush and
                        // setSurface's decoder swap wait for the current fetch and queue to
                        // finish.
                        videoLock.lock();
                        try {
                            boolean videoDataAvailable = false;
                            if (videoReady) {
                                videoDataAvailable = (videoData.datasize > 0);
                                // A new unit is fetched only when none is pending and no seek or
                                // pause is pending.
                                if (!videoDataAvailable && !seekActive) {
                                    int res = rtmpSource.GetData(TrackType.TRACK_VIDEO.getValue(), videoData);
                                    if (res == 0) {
                                        videoDataAvailable = (videoData.datasize > 0);

                                        // The first unit after start() or setConfig() records its
                                        // dts as this track's first timestamp and is given time 0;
                                        // later units are shifted by timestampOffset, which the
                                        // sync step below sets to the smaller first timestamp of
                                        // the two tracks.
                                        if (needsSync) {
                                            firstVideoTimestamp = videoData.dts;
                                            videoData.pts = 0;
                                            videoData.dts = 0;
                                        } else {
                                            videoData.pts -= timestampOffset;
                                            videoData.dts -= timestampOffset;
                                        }

                                        // resetPending is set when sync completes, so this is the
                                        // first video unit fetched after it; its dts, already
                                        // shifted, becomes frameDuration, e.g. first dts 5000 with
                                        // offset 5000 and this dts 5040 give 40. The unit keeps
                                        // its datasize, so the next iteration finds it pending and
                                        // queues it.
                                        if (resetPending) {
                                            resetPending = false;
                                            frameDuration = videoData.dts;
                                            Logger.log(LogLevel.DEBUG, "PlayerThread", "Diff between 1 and 2 video frame : " + frameDuration);
                                            // We don't use the first frame we have to get the real time between 2 frames
                                            videoDataAvailable = false;
                                        }

                                    } else if (res == 206) {
                                        state = PlayerState.STOPPED;
                                        postEvent(0, 6);
                                        int errcode = res;
                                        Logger.log(Logger.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + errcode + " - " + ErrorMessages.describeError(errcode));
                                        disconnect = true;
                                    } else if (res == 207 && !seeking) {
                                        rtmpSource.ClearAVConfig();

                                        if (!state.equals(PlayerState.PLAYBACKCOMPLETED)) {
                                            postEvent(0, 5);
                                        }
                                        state = PlayerState.PLAYBACKCOMPLETED;

                                        int errcode = res;
                                        Logger.log(Logger.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + errcode + " - " + ErrorMessages.describeError(errcode));
                                        disconnect = true;
                                    } else if (10 == res && !endReported) {
                                        state = PlayerState.STOPPED;
                                        postEvent(0, 2);
                                        int errcode = res;
                                        Logger.log(Logger.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + errcode + " - " + ErrorMessages.describeError(errcode));
                                        endReported = true;
                                        disconnect = true;
                                    }
                                }

                                try {
                                    // With a drop policy active, the unit is scanned for Annex B
                                    // start codes 00 00 01 and stops at the first NAL that is an
                                    // SPS (7), PPS (8), IDR (5) or non-IDR slice (1). Bits 5 and 6
                                    // of the header byte give nal_ref_idc and the low five bits
                                    // the type, so header 0x41 is a referenced slice and 0x01 an
                                    // unreferenced one.
                                    if (getFrameDropMode() != DropPolicy.DROP_NO_FRAMES) {
                                        if (videoDataAvailable && 4 < videoData.datasize) {
                                            byte NALref_idc = 0;
                                            byte NALtype = 0;

                                            int startOffset = videoData.buffer.arrayOffset();
                                            byte[] szArray = videoData.buffer.array();
                                            // The bound keeps i + 4 inside the unit, since the
                                            // byte after an SPS header is read.
                                            for (int i = startOffset; i < (videoData.datasize + startOffset) - 5; i++) {
                                                if ((szArray[i] == 0x00) && (szArray[i + 1] == 0x00) && (0x01 == szArray[i + 2])) {
                                                    NALref_idc = (byte) ((szArray[i + 3] & ~0x1f) >> 5);
                                                    NALtype = (byte) (szArray[i + 3] & 0x1f);

                                                    if (7 == NALtype || 8 == NALtype || 5 == NALtype) {
                                                        // 7 SPS 8 PPS 5 IDRFrame
                                                        if (7 == NALtype) {
                                                            // The byte after an SPS header is profile_idc, where
                                                            // 66 is the Baseline profile; it is kept across
                                                            // units for later slices in this pass.
                                                            H264profile = (byte) szArray[i + 4];
                                                        }
                                                        break;
                                                    } else if (1 == NALtype) {
                                                        if (0 == NALref_idc) {
                                                            // An unreferenced slice is dropped under
                                                            // DROP_ALL_UNREFERENCED_FRAMES, or under
                                                            // DROP_UNREFERENCED_P_FRAMES only when the last SPS
                                                            // seen was Baseline; dropping means zeroing
                                                            // datasize.
                                                            if ((66 == H264profile && getFrameDropMode() == DropPolicy.DROP_UNREFERENCED_P_FRAMES) || getFrameDropMode() == DropPolicy.DROP_ALL_UNREFERENCED_FRAMES) {
                                                                Logger.log(LogLevel.WARN, "PlayerThread", "Drop video data non reference: " + videoData.pts + " , " + videoData.datasize);
                                                                videoData.datasize = 0;
                                                            }
                                                        }

                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.log(LogLevel.ERROR, "PlayerThread", "Failed to check frame type: " + videoData.pts + " , " + videoData.datasize);
                                }

                                // datasize is checked again because the drop step may have zeroed
                                // it.
                                if (videoDataAvailable && videoData.datasize > 0) {
                                    lastDataTime = System.currentTimeMillis();
                                    // Until a unit has been queued since the last reset, only
                                    // config units and I-frames are accepted; anything else is
                                    // discarded so the decoder starts from decodable data.
                                    if (0 >= this.framesSinceReset && !videoData.config && videoData.frameType != FrameType.FRAME_I) {
                                        // wait for a key frame after a decoder reset
                                        Logger.log(LogLevel.WARN, "PlayerThread", "Drop video data after reset: " + videoData.pts + " , " + videoData.datasize);
                                        videoData.datasize = 0;
                                    } else {
                                        if (0 >= this.framesSinceReset) {
                                            Logger.log(LogLevel.WARN, "PlayerThread", "First video data after reset: " + videoData.pts + " , " + videoData.datasize);
                                        }

                                        int inputBufferId = -1;
                                        try {
                                            // The 1000 µs timeout keeps the loop moving; with no
                                            // free input buffer the unit stays pending for the
                                            // next iteration.
                                            inputBufferId = videoCodec.dequeueInputBuffer(1000);
                                        } catch (IllegalStateException e) {
                                            Logger.logWithThrowable(LogLevel.WARN, getClass().getCanonicalName(), "Wasn't able to dequeue input buffer", e);
                                        }
                                        if (inputBufferId >= 0) {
                                            ByteBuffer sampleBuffer = videoInputBuffers[inputBufferId];
                                            int startOffset = videoData.buffer.arrayOffset();
                                            byte[] szArray = videoData.buffer.array();

                                            sampleBuffer.clear();
                                            // The unit is copied from the start of videoData's
                                            // content, so the decoder input buffer has to hold at
                                            // least datasize bytes or put throws.
                                            sampleBuffer.put(szArray, startOffset, this.videoData.datasize);

                                            Logger.log(LogLevel.WARN, "PlayerThread", "Input Video: " + videoData.pts + " , " + videoData.datasize);

                                            // Unit times are in ms and MediaCodec takes µs, so pts
                                            // 40 becomes 40000; config units are queued with no
                                            // flags like any other unit.
                                            videoCodec.queueInputBuffer(inputBufferId, 0, videoData.datasize, videoData.pts * 1000, 0);

                                            // bufferDelay is the dts gap between consecutive
                                            // queued video units, e.g. 1040 after 1000 gives 40;
                                            // resumePlayback multiplies it by a buffer count to
                                            // estimate buffered time.
                                            bufferDelay = this.videoData.dts - lastDts;
                                            lastDts = this.videoData.dts;

                                            this.framesSinceReset++;
                                            this.videoData.datasize = 0;
                                        }
                                    }
                                }
                            }

                        } finally {
                            videoLock.unlock();
                        }

                        // AUDIO
                        audioLock.lock();
                        try {

                            if (audioReady) {

                                // Unlike video, a pending audio unit is discarded while a seek or
                                // pause is pending.
                                if (seekActive) {
                                    audioData.datasize = 0;
                                }

                                boolean audioDataAvailable = (audioData.datasize > 0);
                                if (!audioDataAvailable && !seekActive) {
                                    int res = rtmpSource.GetData(TrackType.TRACK_AUDIO.getValue(), audioData);
                                    if (res == 0) {
                                        audioDataAvailable = (audioData.datasize > 0);

                                        // Same sync rule as the video track.
                                        if (needsSync) {
                                            firstAudioTimestamp = audioData.dts;
                                            audioData.pts = 0;
                                            audioData.dts = 0;
                                        } else {
                                            audioData.pts -= timestampOffset;
                                            audioData.dts -= timestampOffset;
                                        }
                                    } else if (res == 206) {
                                        state = PlayerState.STOPPED;
                                        // Event 6 is posted here only when there is no video
                                        // track, leaving it to the video path otherwise.
                                        if (!videoReady) {
                                            postEvent(0, 6);
                                        }
                                        int errcode = res;
                                        Logger.log(Logger.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + errcode + " - " + ErrorMessages.describeError(errcode));
                                        disconnect = true;
                                    } else if (res == 207 && !seeking) {
                                        // Unlike the video path, 207 here does not clear the
                                        // source's AV config.
                                        if (!state.equals(PlayerState.PLAYBACKCOMPLETED)) {
                                            postEvent(0, 5);
                                        }
                                        state = PlayerState.PLAYBACKCOMPLETED;

                                        int errcode = res;
                                        Logger.log(Logger.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + errcode + " - " + ErrorMessages.describeError(errcode));
                                        disconnect = true;
                                    } else if (10 == res && !endReported) {
                                        state = PlayerState.STOPPED;
                                        postEvent(0, 2);
                                        int errcode = res;
                                        Logger.log(Logger.LogLevel.ERROR, "PlayerThread", "RTMPSource GetData failed with code: " + errcode + " - " + ErrorMessages.describeError(errcode));
                                        endReported = true;
                                        disconnect = true;
                                    }
                                }

                                if (audioDataAvailable && audioData.datasize > 0) {
                                    lastDataTime = System.currentTimeMillis();
                                    int inputBufferId = -1;
                                    try {
                                        inputBufferId = audioCodec.dequeueInputBuffer(1000);
                                    } catch (IllegalStateException e) {
                                        Logger.logWithThrowable(LogLevel.WARN, getClass().getCanonicalName(), "Wasn't able to dequeue input buffer", e);
                                    }
                                    if (inputBufferId >= 0) {
                                        ByteBuffer sampleBuffer = audioInputBuffers[inputBufferId];
                                        int startOffset = audioData.buffer.arrayOffset();
                                        byte[] szArray = audioData.buffer.array();

                                        sampleBuffer.clear();
                                        sampleBuffer.put(szArray, 0 + startOffset, audioData.datasize);

                                        Logger.log(LogLevel.WARN, "PlayerThread", "Input Audio: " + audioData.pts + " , " + audioData.datasize);

                                        try {
                                            audioCodec.queueInputBuffer(inputBufferId, 0, audioData.datasize, audioData.pts * 1000, 0);
                                        } catch (IllegalStateException e) {
                                            Logger.logWithThrowable(LogLevel.WARN, getClass().getCanonicalName(), "Wasn't able to queue input buffer", e);
                                        }
                                        // datasize is cleared even when queueing threw, so that
                                        // unit is dropped.
                                        audioData.datasize = 0;
                                    }
                                }
                            }
                        } finally {
                            audioLock.unlock();
                        }
                        // Sync completes at the end of the first feed iteration: first video dts
                        // 5000 and first audio 4980 give an offset of 4980, so later video at 5040
                        // becomes 60. A track that delivered nothing in that iteration keeps
                        // Long.MAX_VALUE and does not lower the minimum. resetPending then
                        // triggers the frameDuration measurement.
                        if (needsSync) {
                            needsSync = false;
                            resetPending = true;
                            timestampOffset = Math.min(firstVideoTimestamp, firstAudioTimestamp);
                            Logger.log(LogLevel.INFO, "PlayerThread", "First Video timestamp: " + firstVideoTimestamp + " ms");
                            Logger.log(LogLevel.INFO, "PlayerThread", "First Audio timestamp: " + firstAudioTimestamp + " ms");
                            Logger.log(LogLevel.INFO, "PlayerThread", "Timestamp offset: " + timestampOffset + " ms");
                        }

                        // Example: with timeoutMs 5000 and no data for 5001 ms, the state becomes
                        // STOPPED, event 12 is posted and the loop ends. Both render threads also
                        // refresh lastDataTime on output, and the check is suspended during a seek
                        // or pause.
                        if (now - lastDataTime > timeoutMs && !seekActive && !disconnect && !seeking) {
                            state = PlayerState.STOPPED;
                            postEvent(0, 12);
                            Logger.log(LogLevel.ERROR, "PlayerThread", "RTMPSource GetData reveive timeout / disconnect: ");
                            disconnect = true;
                        }
                    }

                    if (disconnect) {
                        break;
                    }
                }

                // On disconnect requestEnd lets the render thread drain until the decoder has no
                // output left; otherwise requestStop ends it promptly. Joining before the decoders
                // are released keeps the render threads off a released codec.
                if (null != videoRenderThread) {
                    if (disconnect) {
                        videoRenderThread.requestEnd();
                    } else {
                        videoRenderThread.requestStop();
                    }
                    try {
                        videoRenderThread.join();
                    } catch (InterruptedException e) {
                        Logger.logWithThrowable(LogLevel.WARN, PlayerThread.class.getCanonicalName(), "Wasn't able to join video render thread", e);
                    }
                    videoRenderThread = null;
                }

                if (null != audioRenderThread) {
                    if (disconnect) {
                        audioRenderThread.requestEnd();
                    } else {
                        audioRenderThread.requestStop();
                    }
                    try {
                        audioRenderThread.join();
                    } catch (InterruptedException e) {
                        Logger.logWithThrowable(LogLevel.WARN, PlayerThread.class.getCanonicalName(), "Wasn't able to join audio render thread", e);
                    }
                    audioRenderThread = null;
                }

                // The source is closed unless the player loops and no end was reported, so a
                // reconnect pass reuses the open source.
                if (!looping || endReported) {
                    if (rtmpSource != null) {
                        rtmpSource.Close();
                        rtmpSource.Release();
                        rtmpSource = null;
                    }
                }

                // Decoders are released every pass; the next pass creates new ones through
                // configureVideo and configureAudio.
                releaseVideoDecoder();
                releaseAudioDecoder();

                if (null != audioOutput) {
                    audioOutput.stop();
                    audioOutput.release();
                    audioOutput = null;
                }

                // Both media buffers are emptied so the next pass starts without stale units.
                if (null != videoData) {
                    videoData.datasize = 0;
                    if (null != videoData.buffer) {
                        videoData.buffer.clear();
                    }
                }

                if (null != audioData) {
                    audioData.datasize = 0;
                    if (null != audioData.buffer) {
                        audioData.buffer.clear();
                    }
                }

            } while (looping);
        }

        public final void setPlaybackClock(long playbackClock) {
            this.playbackClock = playbackClock;
        }

        public final Boolean isSeekable() {
            return seekable;
        }

        /**
         * Prefers the video render thread's last output time, then the audio one's; without either
         * it returns the cached value.
         */
        public final int getPlaybackTime() {

            if (null != videoRenderThread) {
                playbackPosition = videoRenderThread.getCurrentTime();
            } else if (null != audioRenderThread) {
                playbackPosition = audioRenderThread.getCurrentTime();
            }

            return playbackPosition;
        }

        /**
         * The same non-null surface means only a resize and is ignored. Otherwise the video render
         * thread is stopped, the decoder is rebuilt for the new surface, or none, under videoLock,
         * and a new render thread resumes on the saved playbackClock and pauseTime; a seek or
         * pause pending at that moment leaves it paused.
         */
        public final void setSurface(Surface surface) {
            if (this.surface != null && surface != null && this.surface == surface) {
                Logger.log(LogLevel.INFO, "PlayerThread", "setSurface: Ignored due to same reference - Resize assumed");
            } else {
                this.surface = surface;

                if (null != this.videoRenderThread) {
                    if (null == this.surface) {
                        // Without a surface the stopping thread releases its remaining buffers
                        // without rendering them.
                        this.videoRenderThread.setRenderOnRelease(false);
                    }
                    this.videoRenderThread.requestStop();
                    try {
                        this.videoRenderThread.join();
                    } catch (InterruptedException e) {
                        Logger.logWithThrowable(LogLevel.WARN, PlayerThread.class.getCanonicalName(), "Wasn't able to join video render thread", e);
                    }
                    this.videoRenderThread = null;
                }

                // Clearing videoReady keeps the feed loop off the video decoder until the new one
                // is started.
                videoReady = false;

                videoLock.lock();
                try {
                    // A fresh decoder needs a config unit or I-frame first, so the counter
                    // restarts at zero and any pending unit is dropped.
                    this.framesSinceReset = 0;
                    if (null != videoData) {
                        videoData.datasize = 0;
                        if (null != videoData.buffer) {
                            videoData.buffer.clear();
                        }
                    }

                    if (null != videoCodec) {
                        try {
                            videoCodec.stop();
                        } catch (IllegalStateException e) {
                            Logger.logWithThrowable(LogLevel.WARN, getClass().getCanonicalName(), "Wasn't able to stop video decoder", e);
                        }
                        if (null != videoCodec) {
                            videoCodec.release();
                        }
                        videoCodec = null;
                    }
                } finally {
                    videoLock.unlock();
                }

                String mime = videoFormat.getString(MediaFormat.KEY_MIME);
                // No MIME means no video format was ever obtained, so there is nothing to rebuild
                // and video stays off.
                if (null == mime || mime.isEmpty()) {
                    return;
                }

                try {
                    videoCodec = MediaCodec.createDecoderByType(mime);
                    videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                    if (null != videoCodec) {
                        videoCodec.configure(videoFormat, this.surface, null, 0);

                        videoCodec.start();
                        videoInputBuffers = videoCodec.getInputBuffers();

                        this.videoRenderThread = new VideoRenderThread(videoCodec);
                        if (null != this.videoRenderThread) {
                            if (seekPending) {
                                this.videoRenderThread.pause();
                            }

                            // The new thread maps pauseTime to playbackClock + 150, matching the
                            // clock and position last set by run(), a seek or a resume.
                            this.videoRenderThread.setTimestampOffset(pauseTime);
                            this.videoRenderThread.setRenderOnRelease(this.surface != null);
                            this.videoRenderThread.start((this.playbackClock) + 150);
                        }

                        videoReady = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        public final Boolean isPausable() {
            return pausable;
        }

        /**
         * beginSeek stops fetching, the source is told where playback paused, both render threads
         * pause, and the current position is kept as pauseTime for resumePlayback and setSurface.
         */
        public final void pause() {
            beginSeek();
            int currentPlaybackTime = this.getPlaybackTime();
            if (rtmpSource != null) {
                rtmpSource.PauseTime(currentPlaybackTime);
            }

            if (null != videoRenderThread) {
                videoRenderThread.pause();
            }

            if (null != audioRenderThread) {
                audioRenderThread.pause();
            }

            state = PlayerState.PAUSED;
            postEvent(0, 10);

            pauseTime = currentPlaybackTime;
            Logger.log(LogLevel.DEBUG, "PlayerThread", "Pause Time : " + currentPlaybackTime);
        }

        /**
         * Resumes from pauseTime after estimating how much data is already buffered, then restarts
         * the render threads on a new clock and clears seekPending; lastDataTime is refreshed
         * first so time spent paused does not trip the data timeout.
         */
        public final void resumePlayback() {
            long tmpPauseTime = pauseTime;
            lastDataTime = System.currentTimeMillis();

            if (rtmpSource != null) {
                rtmpSource.UnpauseTime(tmpPauseTime);
            }

            // Estimate the buffered time from the network queue and the codec input buffers
            int networkBufferCount = (rtmpSource != null) ? rtmpSource.GetInputQueueCount(0) : 0;
            int codecBufferCount = (videoCodec != null) ? videoCodec.getInputBuffers().length : 0;
            int bufCount = networkBufferCount + codecBufferCount;
            // Example: buffer size 1000, 10 queued network units, 4 decoder input buffers and
            // bufferDelay 40 give 560 ms buffered, so playback resumes in 440 ms with a BUFFERING
            // event; with 1000 ms or more buffered it resumes at once. The decoder count is the
            // length of its input buffer array, not how many hold data.
            int bufTime = (int) (bufCount * bufferDelay);
            int sleepTime = config.getBufferSize() - bufTime;
            if (sleepTime < 0) {
                sleepTime = 0;
            }
            Log.d("PlayerThread", "BufferTime : " + sleepTime + " BufferSize : " + bufTime + " network buffer : " + networkBufferCount + " inputBuffer : " + codecBufferCount);

            long newPlaybackClock = System.currentTimeMillis() + sleepTime;
            playbackClock = newPlaybackClock;
            Logger.log(LogLevel.DEBUG, "PlayerThread", "Resume: " + tmpPauseTime + " ms");
            if (sleepTime > 0) {
                state = PlayerState.BUFFERING;
                postEvent(0, 4);
            }

            if (null != videoRenderThread) {
                videoRenderThread.resetTimestamps(newPlaybackClock + 150, tmpPauseTime);
            }

            if (null != audioRenderThread) {
                audioRenderThread.resetTimestamps(newPlaybackClock, tmpPauseTime);
            }
            endSeek();
        }

        /**
         * A seek is refused when the stream cannot seek, a seek is still in progress, a pause or
         * seek is pending, or there is no source, so seeking while paused returns false. Otherwise
         * the render threads pause, the state becomes SEEKING with event 9, SeekTask does the
         * work, and the caller sleeps 250 ms before true is returned.
         */
        public final Boolean seek(int time) {
            if (!seekable || seeking || seekPending || rtmpSource == null)
                return false;

            Logger.log(LogLevel.DEBUG, "PlayerThread", "SeekTo: " + time + " ms");

            beginSeek();

            if (null != videoRenderThread) {
                videoRenderThread.pause();
            }

            if (null != audioRenderThread) {
                audioRenderThread.pause();
            }

            seeking = true;

            state = PlayerState.SEEKING;
            postEvent(0, 9);

            SeekTask sk = new SeekTask();
            sk.execute((Integer) time);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return true;
        }

        public final void setPauseTime(long pauseTime) {
            this.pauseTime = pauseTime;
        }
    }

    /**
     * Drains the video decoder: each output buffer is held until its presentation time is due on
     * the wall clock, then released to the surface, or dropped when paused or when rendering is
     * off.
     */
    final class VideoRenderThread extends Thread {
        private MediaCodec codec = null;
        private boolean stopRequested = false;
        private boolean endOfStream = false;
        /**
         * timestamp is the wall-clock ms at which position timestampOffset is due; currentTime is
         * the last output presentation time in ms.
         */
        private long timestamp = 0;
        private int currentTime = 0;
        private long timestampOffset = 0;
        private Boolean paused = false;
        /**
         * When false every release drops the frame instead of showing it.
         */
        private Boolean renderOnRelease = true;

        private NanoStreamPlayer player;

        public VideoRenderThread(MediaCodec videoCodec) {
            this.player = NanoStreamPlayer.this;
            this.codec = videoCodec;
        }

        /**
         * Stores the start clock before starting so run() sees it from its first buffer.
         */
        public final void start(long ts) {
            timestamp = ts;
            start();
        }

        public final void setTimestampOffset(long offset) {
            timestampOffset = offset;
        }

        public final void requestStop() {
            stopRequested = true;
        }

        /**
         * After requestEnd the thread keeps draining and stops at the first dequeue that times
         * out.
         */
        public final void requestEnd() {
            endOfStream = true;
        }

        public final void pause() {
            paused = true;
        }

        @Override
        public final void run() {
            codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            while (!stopRequested && !Thread.interrupted()) {

                int outputBufferId = -1;
                try {
                    outputBufferId = codec.dequeueOutputBuffer(info, 1000);
                } catch (IllegalStateException e) {
                    Logger.logWithThrowable(LogLevel.WARN, VideoRenderThread.class.getCanonicalName(), "Wasn't able to dequeue output buffer", e);
                }
                switch (outputBufferId) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                        Logger.log(LogLevel.DEBUG, "RenderThreadVideo", "INFO_OUTPUT_BUFFERS_CHANGED");
                        codec.getOutputBuffers();
                        break;
                    }
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                        Logger.log(LogLevel.DEBUG, "RenderThreadVideo", "New format " + codec.getOutputFormat());
                        break;
                    }
                    case MediaCodec.INFO_TRY_AGAIN_LATER: {
                        // decoder drained after an end request
                        if (endOfStream) {
                            stopRequested = true;
                        }
                        break;
                    }
                    default: {
                        // Decoded output counts as data for the feed loop's timeout.
                        player.lastDataTime = System.currentTimeMillis();

                        Logger.log(LogLevel.WARN, "RenderThreadVideo", "Output Video:  " + (info.presentationTimeUs / 1000));

                        int currTimeInMS = (int) (info.presentationTimeUs / 1000);
                        this.currentTime = currTimeInMS;

                        // Waits while pts exceeds now - timestamp + timestampOffset -
                        // frameDuration, so a buffer is due at timestamp + pts - timestampOffset +
                        // frameDuration: with timestamp S, offset 0, frameDuration 40 and pts 1000
                        // it is released at S + 1040. A pause or stop ends the wait early.
                        while (!stopRequested && !paused && (info.presentationTimeUs / 1000) > (System.currentTimeMillis() - this.timestamp + timestampOffset) - frameDuration) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        try {
                            // The first buffer released unpaused after a seek, buffering or pause
                            // moves the state to STARTED, posts event 0 and clears seeking.
                            if (!paused && (player.state.equals(PlayerState.SEEKING) || player.state.equals(PlayerState.BUFFERING) || player.state.equals(PlayerState.PAUSED))) {
                                player.state = PlayerState.STARTED;
                                postEvent(0, 0);
                                seeking = false;
                            }
                            // Frames released while paused are not rendered, so output produced
                            // during a pause is discarded.
                            codec.releaseOutputBuffer(outputBufferId, renderOnRelease && !paused);
                        } catch (IllegalStateException e) {
                            Logger.logWithThrowable(LogLevel.WARN, VideoRenderThread.class.getCanonicalName(), "Wasn't able to release output buffer", e);
                        }
                        break;
                    }
                }

                // While paused the thread sleeps in 10 ms steps until resetTimestamps unpauses it
                // or a stop is requested.
                while (!stopRequested && paused) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // info keeps the flags of the last dequeued buffer, so an end-of-stream buffer
                // ends the thread once it has been handled.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Logger.log(LogLevel.DEBUG, "RenderThreadVideo", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    break;
                }
            }
        }

        public final int getCurrentTime() {
            return currentTime;
        }

        /**
         * Gives the thread a new clock and position and unpauses it; SeekTask and resumePlayback
         * call it, and run() does for an already running video thread.
         */
        public final void resetTimestamps(long ts, long time) {
            timestamp = ts;
            timestampOffset = time;
            paused = false;
        }

        public final void setRenderOnRelease(boolean renderOnRelease) {
            this.renderOnRelease = renderOnRelease;
        }
    }

    /**
     * Drains the audio decoder: each decoded buffer is copied and written to the AudioOutput at
     * once, then held until due on the clock before being returned to the decoder.
     */
    final class AudioRenderThread extends Thread {
        private AudioOutput audioOutput = null;
        private MediaCodec codec = null;
        private boolean stopRequested = false;
        private boolean endOfStream = false;
        private long timestamp = 0;
        private long timestampOffset = 0;
        private Boolean paused = false;
        private int currentTime = 0;

        private NanoStreamPlayer player;

        public AudioRenderThread(MediaCodec audioCodec, AudioOutput output) {
            this.player = NanoStreamPlayer.this;
            this.codec = audioCodec;
            this.audioOutput = output;
        }

        public final void start(long ts) {
            timestamp = ts;
            start();
        }

        public final void requestStop() {
            stopRequested = true;
        }

        public final void requestEnd() {
            endOfStream = true;
        }

        public final void pause() {
            paused = true;
        }

        @Override
        public final void run() {
            // Output ids index this array, so it is replaced on INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            while (!stopRequested && !Thread.interrupted()) {
                int outputBufferId = -1;
                try {
                    outputBufferId = codec.dequeueOutputBuffer(info, 1000);
                } catch (IllegalStateException e) {
                    Logger.logWithThrowable(LogLevel.WARN, AudioRenderThread.class.getCanonicalName(), "Wasn't able to dequeue output buffer", e);
                }
                switch (outputBufferId) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                        Logger.log(LogLevel.DEBUG, "RenderThreadAudio", "INFO_OUTPUT_BUFFERS_CHANGED");
                        codecOutputBuffers = codec.getOutputBuffers();
                        break;
                    }
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                        MediaFormat format = codec.getOutputFormat();
                        Logger.log(LogLevel.INFO, "RenderThreadAudio", "New audio format " + format);
                        // A changed output format, such as a different sample rate, is passed on
                        // to the AudioOutput.
                        if (format != null)
                            audioOutput.updateFormat(format);
                        else
                            Logger.log(LogLevel.ERROR, "RenderThreadAudio", "New audio format null");
                        break;
                    }
                    case MediaCodec.INFO_TRY_AGAIN_LATER: {
                        // decoder drained after an end request
                        if (endOfStream) {
                            stopRequested = true;
                        }
                        break;
                    }
                    default: {
                        player.lastDataTime = System.currentTimeMillis();

                        ByteBuffer outBuf = codecOutputBuffers[outputBufferId];
                        Logger.log(LogLevel.WARN, "RenderThreadAudio", "Output Audio: " + (info.presentationTimeUs / 1000));

                        int currTimeInMS = (int) (info.presentationTimeUs / 1000);
                        this.currentTime = currTimeInMS;

                        // Copies info.size bytes from the buffer's current position; an empty
                        // buffer writes nothing.
                        final byte[] chunk = new byte[info.size];
                        outBuf.get(chunk);
                        outBuf.clear();
                        if (chunk.length > 0) {
                            audioOutput.writeSamples(chunk, 0, chunk.length);
                        }

                        // Same due-time rule as video; the 150 ms gap comes from the clocks handed
                        // to each thread. With timestamp S, offset 0, frameDuration 40 and pts
                        // 1000 the decoder buffer is held until S + 1040, although its samples
                        // were already written.
                        while (!stopRequested && !paused && (info.presentationTimeUs / 1000) > (System.currentTimeMillis() - this.timestamp - frameDuration) + timestampOffset) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        try {
                            if (!paused && (player.state.equals(PlayerState.SEEKING) || player.state.equals(PlayerState.BUFFERING) || player.state.equals(PlayerState.PAUSED))) {
                                player.state = PlayerState.STARTED;
                                postEvent(0, 0);
                                seeking = false;
                            }
                            // Audio output buffers are only returned to the decoder, never
                            // rendered to a surface.
                            codec.releaseOutputBuffer(outputBufferId, false);
                        } catch (IllegalStateException e) {
                            Logger.logWithThrowable(LogLevel.WARN, AudioRenderThread.class.getCanonicalName(), "Wasn't able to release output buffer", e);
                        }
                        break;
                    }
                }

                while (!stopRequested && paused) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Logger.log(LogLevel.DEBUG, "RenderThreadAudio", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    break;
                }
            }
        }

        public final int getCurrentTime() {
            return this.currentTime;
        }

        public final void resetTimestamps(long ts, long time) {
            timestamp = ts;
            timestampOffset = time;
            paused = false;
        }
    }

    /**
     * Last metadata string seen, compared by reference to detect new metadata.
     */
    private String metaData;
    /**
     * Wall-clock ms of the last fetched or decoded data; written by the feed thread and both
     * render threads, read by the timeout check.
     */
    private long lastDataTime;
    /**
     * Dts step between consecutive queued video units, with lastDts holding the previous one.
     */
    private long bufferDelay;
    private long lastDts;
    /**
     * Settings copied in by setConfig; a running PlayerThread holds this same object, and run()
     * writes a rounded timeout back into it.
     */
    private PlayerConfig config;

    private Surface surface;

    private PlayerThread playerThread;

    private EventCallback listener;

    /**
     * Lifecycle state, written by caller methods, the feed thread and both render threads.
     */
    private PlayerState state;

    /**
     * Stream duration reported by the source, reset by setConfig; getDuration truncates it to int.
     */
    private long duration;
    /**
     * Toggle that makes pause() alternate between pausing and resuming.
     */
    private Boolean paused;
    /**
     * True from seek() until a render thread releases its first buffer afterwards; while true, the
     * end-of-media code 207 and the data timeout are ignored.
     */
    private Boolean seeking;
    private List<JsonCallback> listeners;

    /**
     * Log settings for the source, read only when run() creates a source.
     */
    private Logger.LogConfig streamConfig;
    private MediaFormat videoFormat = null;
    private MediaFormat audioFormat = null;

    /**
     * Sync base subtracted from every unit after the first of each track; the first timestamps
     * start at Long.MAX_VALUE so a track without data does not lower the minimum.
     */
    private long timestampOffset;
    private long firstVideoTimestamp;
    private long firstAudioTimestamp;

    /**
     * needsSync makes the next unit of each track record its first timestamp and is cleared after
     * the first feed iteration; resetPending then requests the frameDuration measurement from the
     * next video unit.
     */
    private Boolean needsSync;
    private boolean resetPending;

    /**
     * Measured video frame interval in ms, added to the due time of every video and audio buffer.
     */
    private long frameDuration;
    /**
     * Serialises the surface hand-offs of attachSurface, setSurfaceSize and surfaceDestroyed.
     */
    private ReentrantLock lock;

    /**
     * Starts in IDLE so start() throws until setConfig or prepare moves the state on;
     * setBufferLimit and setContext are empty, so those calls have no effect.
     */
    public NanoStreamPlayer() {
        this.videoFormat = null;
        this.audioFormat = null;
        this.seeking = false;
        this.paused = false;
        this.lock = null;

        this.needsSync = true;
        this.timestampOffset = 0;
        this.firstVideoTimestamp = Long.MAX_VALUE;
        this.firstAudioTimestamp = Long.MAX_VALUE;
        this.resetPending = false;
        this.frameDuration = 0;
        this.streamConfig = null;

        this.state = PlayerState.IDLE;
        this.config = new PlayerConfig();

        this.surface = null;
        setEventCallback(null);
        setContext(null);
        setBufferLimit(80);

        this.playerThread = null;

        this.duration = 0;
        this.lock = new ReentrantLock();
        this.needsSync = true;
        this.timestampOffset = 0;
        this.frameDuration = 0;
        this.listeners = new ArrayList<JsonCallback>();
        this.metaData = "";

        this.bufferDelay = 0;
        this.lastDts = 0;
    }

    @Override
    public void attachSurface(Surface surface) {
        lock.lock();
        try {
            Logger.log(Logger.LogLevel.INFO, "NanostreamPlayer", "surfaceCreated");
            this.surface = surface;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        if (null != playerThread)
            return playerThread.isSeekable();
        else
            return false;
    }

    @Override
    public boolean canSeekForward() {
        if (null != playerThread)
            return playerThread.isSeekable();
        else
            return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        int currentPts = 0;
        if (null != playerThread) {
            currentPts = playerThread.getPlaybackTime();
        }

        return currentPts;
    }

    @Override
    public int getDuration() {
        return (int) duration;
    }

    @Override
    public boolean isPlaying() {
        if (null != playerThread && playerThread.isAlive()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void pause() {
        if (null != playerThread) {
            if (playerThread.isPausable()) {
                if (!paused) {
                    playerThread.pause();
                    paused = true;
                } else {
                    playerThread.resumePlayback();
                    paused = false;
                }
            } else {
                stopPlayback(false);
            }
        } else {
            stopPlayback(true);
        }
    }

    @Override
    public void prepare() {
        stopPlayback(true);

        state = PlayerState.PREPARED;
    }

    @Override
    public void release() {

    }

    @Override
    public void reset() {
        prepare();
        config = new PlayerConfig();
        listener = null;
        playerThread = null;
        state = PlayerState.IDLE;
    }

    @Override
    public void seekTo(int time) {
        if (null != playerThread) {
            playerThread.seek(time);
        }
    }

    public void setBufferLimit(int sec) {
    }

    public void setContext(Object context) {
    }

    @Override
    public void stop() {
        stopPlayback(false);
    }

    @Override
    public void start() throws IllegalStateException {
        if (this.state.equals(PlayerState.IDLE)) {
            throw new IllegalStateException("No surface available!");
        } else {

            this.needsSync = true;
            this.timestampOffset = 0;
            this.firstVideoTimestamp = Long.MAX_VALUE;
            this.firstAudioTimestamp = Long.MAX_VALUE;
            this.lastDataTime = System.currentTimeMillis();

            stopPlayback(true);

            playerThread = new PlayerThread(surface, this.config);
            if (null != playerThread && !playerThread.isAlive()) {
                this.playerThread.start();

                // Initial buffering state
                state = PlayerState.BUFFERING;
                postEvent(0, 4);
            }
        }
    }

    public PlayerState getState() {
        return state;
    }

    @Override
    public void setSurfaceSize(Surface surface, int width, int height) {
        lock.lock();
        try {
            Logger.log(Logger.LogLevel.INFO, "NanostreamPlayer", "surfaceChanged: " + width + "x" + height);

            this.surface = surface;

            if (null != playerThread)
                playerThread.setSurface(this.surface);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public MediaFormat getFormat() {
        return this.videoFormat;
    }

    @Override
    public void surfaceDestroyed(Surface surface) {
        lock.lock();
        try {
            Logger.log(Logger.LogLevel.INFO, "NanostreamPlayer", "surfaceDestroyed");

            this.surface = null;

            if (null != playerThread)
                playerThread.setSurface(this.surface);
        } finally {
            lock.unlock();
        }
    }

    public DropPolicy getFrameDropMode() {
        // Called by the feed thread for every video unit; a null config means no dropping.
        return (null != config) ? config.getDropPolicy() : DropPolicy.DROP_NO_FRAMES;
    }

    @Override
    public PlayerConfig getConfig() {
        return new PlayerConfig(this.config);
    }

    @Override
    public void setConfig(PlayerConfig config) {

        this.state = PlayerState.INITIALIZED;
        this.duration = 0;
        this.seeking = false;
        this.paused = false;
        this.videoFormat = null;
        this.audioFormat = null;
        this.needsSync = true;
        this.timestampOffset = 0;
        this.frameDuration = 0;

        this.config.copyFrom(config);
    }

    @Override
    public void setLogConfig(Logger.LogConfig logConfig) {
        this.streamConfig = logConfig;
        if (logConfig != null) {
            Logger.setLevel(logConfig.getLevel());
            Logger.setEnabled(logConfig.getMaxFiles());
        }
    }

    /**
     * Sets the event callback for player events
     */
    @Override
    public void setEventCallback(EventCallback listener) {
        this.listener = listener;
    }

    /**
     * With stopped true the stop events 11 and 1 are not posted. Nothing happens while already
     * STOPPING, or when the thread has ended and the state is STOPPED. The join blocks the caller
     * until run() has torn down render threads, decoders and the source; if interrupted, the
     * thread reference is kept.
     */
    public void stopPlayback(boolean stopped) {
        if (null != playerThread) {
            if (!getState().equals(PlayerState.STOPPING) && (playerThread.isAlive() || !getState().equals(PlayerState.STOPPED))) {
                state = PlayerState.STOPPING;

                if (!stopped) {
                    postEvent(0, 11);
                }

                playerThread.requestStop();
                try {
                    playerThread.join();
                    playerThread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                state = PlayerState.STOPPED;
                if (!stopped) {
                    postEvent(0, 1);
                }
            }
        } else {
            state = PlayerState.STOPPED;
        }
    }

    /**
     * Delivers type and id as a StreamEvent on whichever thread calls it; type 0 carries state
     * events and type 3 an error code, and with no callback the event is dropped.
     */
    private void postEvent(int eventType, int eventId) {
        if (null != listener) {
            listener.onEvent(new StreamEvent(eventType, eventId), this);
        }
    }
}
