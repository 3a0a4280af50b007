/*
 * Captures microphone PCM, encodes it to AAC with a MediaCodec and passes each encoded buffer to
 * an RTMPStream through PutAudio. Two worker threads share the codec: CaptureTask reads from
 * AudioRecord, computes optional level and raw-frame callbacks, and queues input buffers with a
 * millisecond timestamp from the TimestampTracker; DrainTask dequeues output buffers, fixes the
 * first timestamps and forwards the bytes. The object moves CREATED → INITIALIZED (initialize) →
 * RUNNING (startEncoding) → STOPPED (stopEncoding or release), and each step checks the current
 * state. applyBitrate rebuilds the recorder and codec while running and then restarts both
 * threads.
 */
package net.lanvarel.nanoStream.streamer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import net.dortavo.rtmp.jni.RTMPStream;

final class AudioEncoder extends StreamCallbacks {
    /**
     * Public and replaced on each initEncoder call, then set to null by stopEncoding and release,
     * so an outside reference may point at a released codec.
     */
    public MediaCodec codec;
    public AudioRecord audioRecord;

    /**
     * Both task objects and their threads are created anew on each startEncoding; stopEncoding,
     * release and applyBitrate signal the tasks and then poll or join the threads.
     */
    private DrainTask drainTask;
    private CaptureTask captureTask;
    private Thread drainThread = null;
    private Thread captureThread = null;
    /**
     * Supplies the sync time, pause state and track mode the capture loop uses to decide whether a
     * frame is encoded, and is reused by applyBitrate when it restarts encoding.
     */
    private TimestampTracker listener = null;
    private RTMPStream rtmpStream;

    /**
     * Long.MIN_VALUE marks "not yet seen"; captureStartTime takes the first queued frame's time
     * and drainStartTime the first non-config output time, both reset by startEncoding.
     */
    private long captureStartTime = Long.MIN_VALUE;
    private long drainStartTime = Long.MIN_VALUE;
    /**
     * When true, captured bytes are zeroed before encoding, so silence is still sent with normal
     * timing.
     */
    private boolean silent = false;
    /**
     * Taken only by applyBitrate, always configLock before codecLock.
     */
    private final ReentrantLock configLock = new ReentrantLock();
    private final ReentrantLock codecLock = new ReentrantLock();
    /**
     * Cached from the codec after each start; the drain loop refreshes outputBuffers when the
     * codec reports INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private StreamState state;
    /**
     * May be rewritten to 1 by initEncoder, so after init it holds the channel count actually
     * used.
     */
    private int channelCount = 2;

    /**
     * Static, so the value chosen by one instance's constructor or applyBitrate is what every
     * instance configures next.
     */
    private static int bitrate = 64000;
    private int[] bitrates = {32000, 64000, 128000};
    private static int sampleRate = 44100;
    private int[] sampleRates = {44100, 48000};
    /**
     * Filled by enumerateEncoders with every AAC-capable encoder name, including those logged as
     * ignored, and read by createCodec.
     */
    private List<String> codecNames = new ArrayList<String>();

    private List<ValueCallback> levelCallbacks;
    private List<FrameCallback> dataCallbacks;

    /**
     * Sets only the state and clears the name list; the callback lists are left unassigned here.
     */
    private AudioEncoder() {
        state = StreamState.CREATED;
        Logger.log(Logger.LogLevel.DEBUG, AudioEncoder.class.getName(), "Encoder State: " + state.toString());
        if (this.codecNames != null) {
            this.codecNames.clear();
        }
    }

    /**
     * Rebuilds codecNames from MediaCodecList, keeping only encoders whose supported types include
     * "audio/mp4a-latm"; a failure reading one codec's name or types skips just that codec.
     */
    private void enumerateEncoders() {
        Logger.log(Logger.LogLevel.INFO, "AudioEncoder", "Enumerating AAC audio encoders");
        String encoderName;
        if (this.codecNames != null) {
            this.codecNames.clear();
        }

        int numEncoders = MediaCodecList.getCodecCount();
        for (int n = 0; n < numEncoders; n++) {
            MediaCodecInfo encoderInfo = MediaCodecList.getCodecInfoAt(n);
            if(encoderInfo != null && encoderInfo.isEncoder()) {
                try {
                    encoderName = encoderInfo.getName();
                } catch (Exception e) {
                    Logger.logWithThrowable(Logger.LogLevel.ERROR, "AudioEncoder", "Failed to get codec name", e);
                    continue;
                }

                boolean isAAC = false;
                try {
                    String[] types = encoderInfo.getSupportedTypes();
                    for (String t : types) {
                        if (t.equals("audio/mp4a-latm")) {
                            isAAC = true;
                            break;
                        }
                    }
                    if(!isAAC) {
                        continue;
                    }
                } catch (Exception e) {
                    Logger.logWithThrowable(Logger.LogLevel.ERROR, "AudioEncoder", "Error during audio encoder enumeration", e);
                    continue;
                }

                try {
                    if (encoderName == null) {
                        // A null name is stored as "-" so later contains checks in createCodec
                        // cannot fail on it.
                        encoderName = "-";
                    }
                    if (this.codecNames != null) {
                        this.codecNames.add(encoderName);
                    }
                    // The "Ignoring" label only affects the log message; the name is still added
                    // to codecNames above.
                    if (encoderName.contains("OMX.google") || encoderName.equals("AACEncoder")) {
                        Logger.log(Logger.LogLevel.INFO, "AudioEncoder", "Found: " + encoderName + " (Ignoring)");
                    } else if (encoderName.contains("OMX.ARICENT") || encoderName.contains("OMX.aricent")) {
                        Logger.log(Logger.LogLevel.INFO, "AudioEncoder", "Found: " + encoderName + " (Ignoring)");
                    } else {
                        Logger.log(Logger.LogLevel.INFO, "AudioEncoder", "Found: " + encoderName);
                    }
                } catch (Throwable throwable) {}
            }
        }
    }
    /**
     * Rebuilds AudioRecord and MediaCodec from the current channelCount, sampleRate and bitrate,
     * releasing any old instances first so a re-init (as in applyBitrate) does not leak them.
     */
    private void initEncoder() throws IllegalStateException, IllegalArgumentException{
        Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "initEncoder");

        int audioChannels = AudioFormat.CHANNEL_IN_STEREO;

        // Any count other than 2 is forced to mono, e.g. a requested 6 becomes 1.
        if(channelCount == 2) {
            audioChannels = AudioFormat.CHANNEL_IN_STEREO;
        } else {
            Logger.log(Logger.LogLevel.INFO, "AudioEncoder", "Change Channel count from " + channelCount + " into 1");
            channelCount = 1;
            audioChannels = AudioFormat.CHANNEL_IN_MONO;
        }

        // On this one Build.DEVICE value, mono is forced even when stereo was requested.
        if(Build.DEVICE.equals("shamu")){
            Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "Nexus 6 detected, force AudiEncoder to use CHANNEL_IN_MONO");
            channelCount = 1;
            audioChannels = AudioFormat.CHANNEL_IN_MONO;
        }

        // The recorder is given exactly the platform minimum buffer for this rate, layout and
        // 16-bit PCM.
        final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, audioChannels, AudioFormat.ENCODING_PCM_16BIT);

        if (this.audioRecord != null) {
            this.audioRecord.release();
            this.audioRecord = null;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, audioChannels, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

        if (this.codec != null) {
            codec.release();
            this.codec = null;
        }
        this.codec = createCodec();

        MediaFormat audioFormat = MediaFormat.createAudioFormat(android.media.MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        if(audioFormat != null) {
            audioFormat.setString(android.media.MediaFormat.KEY_MIME, "audio/mp4a-latm");
            audioFormat.setInteger(android.media.MediaFormat.KEY_BIT_RATE, bitrate);
            audioFormat.setInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT, channelCount);
            audioFormat.setInteger(android.media.MediaFormat.KEY_SAMPLE_RATE, sampleRate);
            // Profile 2 is the value of MediaCodecInfo.CodecProfileLevel.AACObjectLC.
            audioFormat.setInteger(android.media.MediaFormat.KEY_AAC_PROFILE, 2);
            audioFormat.setInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE, 0);

            String fm = "Audio Format:";
            fm += "\n MimeType: audio/mp4a-latm";
            fm += "\n Bitrate: " + bitrate;
            fm += "\n Channel Count: " + channelCount;
            fm += "\n Samplerate: " + sampleRate;
            fm += "\n AAC Profile: 2";

            Logger.log(Logger.LogLevel.ERROR, "AudioEncoder", fm);

            // If createCodec returned null, configure is skipped and codec stays null.
            if (this.codec != null) {
                this.codec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
        }
    }

    /**
     * Only valid while RUNNING; otherwise it throws a RuntimeException wrapping
     * IllegalStateException. It signals both tasks, waits for their threads to exit, then stops
     * and releases the recorder and codec and moves to STOPPED.
     */
    public final void stopEncoding() {
        Logger.log(Logger.LogLevel.ERROR, "AudioEncoder", "Stop");

        if(!this.state.equals(StreamState.RUNNING)) {
            throw new RuntimeException(new IllegalStateException("AudioEncoder is not started yet."));
        }

        if (this.captureTask != null) {
            this.captureTask.stop();
        }

        if (this.drainTask != null) {
            this.drainTask.stop();
        }

        Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "Waiting that threads stop");
        int cnt = 0;
        // Polls every 10 ms with no time limit; the counter only produces a log line about once
        // per 101 iterations, roughly every second.
        while ((captureThread != null &&  this.captureThread.isAlive()) || (this.drainThread != null && this.drainThread.isAlive())) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cnt++;

            if (cnt > 100) {
                Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "Still waiting that threads stop");
                cnt = 0;
            }
        }
        Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "Thread Stoped.");
        this.captureThread = null;
        this.drainThread = null;

        if (this.audioRecord != null) {
            try {
                // The capture thread may already have stopped the recorder, so an
                // IllegalStateException here is ignored before release.
                this.audioRecord.stop();
            } catch (IllegalStateException ignored) {}

            this.audioRecord.release();
            this.audioRecord = null;
        }
        if (this.codec != null) {
            this.codec.stop();
            this.codec.release();
            this.codec = null;
        }
        state = StreamState.STOPPED;
        Logger.log(Logger.LogLevel.DEBUG, AudioEncoder.class.getName(), "Encoder State: " + state.toString());

    }

    /**
     * Refuses to run when INITIALIZED or RUNNING, so it works from CREATED, STOPPED or VOID. If
     * initEncoder throws, the state becomes VOID and the exception is rethrown; on success the
     * codec is started and its buffer arrays cached before the state becomes INITIALIZED.
     */
    public final void initialize(RTMPStream rtmpStream) {
        if(this.state.equals(StreamState.INITIALIZED)) {
            throw new RuntimeException(new IllegalStateException("AudioEncoder is already initialized."));
        } else if(this.state.equals(StreamState.RUNNING)) {
            throw new RuntimeException(new IllegalStateException("AudioEncoder is already started."));
        }
        this.rtmpStream = rtmpStream;
        try {
            initEncoder();
        } catch(IllegalStateException e) {
            Logger.log(Logger.LogLevel.ERROR, "AudioEncoder", "Init Failed: " + e.getMessage());
            this.state = StreamState.VOID;
            Logger.log(Logger.LogLevel.DEBUG, AudioEncoder.class.getName(), "Encoder State: " + state.toString());
            throw e;
        } catch(IllegalArgumentException e) {
            Logger.log(Logger.LogLevel.ERROR, "AudioEncoder", "Init Failed: " + e.getMessage());
            this.state = StreamState.VOID;
            Logger.log(Logger.LogLevel.DEBUG, AudioEncoder.class.getName(), "Encoder State: " + state.toString());
            throw e;
        }

        this.codec.start();
        this.inputBuffers = codec.getInputBuffers();
        this.outputBuffers = codec.getOutputBuffers();
        this.state = StreamState.INITIALIZED;
        Logger.log(Logger.LogLevel.DEBUG, AudioEncoder.class.getName(), "Encoder State: " + state.toString());
    }


    /**
     * Stores the requested settings after snapping bitrate and sample rate to supported values,
     * then enumerates encoders and creates empty callback lists.
     */
    protected AudioEncoder(int channelCount, int bitrate, int samplerate) {
        AudioEncoder.this.channelCount = channelCount;
        this.state = StreamState.CREATED;
        if (this.codecNames != null) {
            this.codecNames.clear();
        }
        Logger.log(Logger.LogLevel.DEBUG, AudioEncoder.class.getName(), "Encoder State: " + state.toString());
        // Picks the first of 32000, 64000, 128000 that exceeds bitrate by less than half of
        // itself; e.g. 50000 fails 32000 (limit 48000) and takes 64000 (limit 96000). A value of
        // 192000 or more matches none and leaves the static bitrate unchanged.
        for(int b : this.bitrates) {
                if(bitrate < b + b/2) {
                    Logger.log(Logger.LogLevel.INFO, "AudioEncoder", "Change Bitrate from " + bitrate + " into " + b);
                    AudioEncoder.this.bitrate = b;
                    break;
                }
        }

        // Only 44100 and 48000 are kept; any other rate, such as 22050, becomes 44100.
        AudioEncoder.this.sampleRate = 44100;
        for(int r : this.sampleRates) {
            if(samplerate == r) {
                AudioEncoder.this.sampleRate = samplerate;
            }
        }
        if(samplerate != AudioEncoder.this.sampleRate) {
            Logger.log(Logger.LogLevel.INFO, "AudioEncoder", "Change Samplerate from " + samplerate + " into " + AudioEncoder.this.sampleRate);
        }

        String fm = "Audio Encoder:";
        fm += "\n Bitrate: " + AudioEncoder.this.bitrate;
        fm += "\n Channel Count: " + AudioEncoder.this.channelCount;
        fm += "\n Samplerate: " + AudioEncoder.this.sampleRate;

        Logger.log(Logger.LogLevel.ERROR, AudioEncoder.class.getName(), fm);

        try {
            // Enumeration failures are logged and swallowed, leaving codecNames possibly empty so
            // createCodec falls back to lookup by type.
            enumerateEncoders();
        } catch (Throwable t) {
            Logger.log(Logger.LogLevel.ERROR, "AudioEncoder", t.getMessage());
        }

        levelCallbacks = new ArrayList<ValueCallback>();
        dataCallbacks = new ArrayList<FrameCallback>();
    }

    /**
     * Prefers a specific software encoder only when some listed name matches the second ignore
     * pattern from enumerateEncoders; in that case it tries names matching the first pattern in
     * list order and keeps the first that instantiates. Otherwise, or if all fail, it asks the
     * platform for any "audio/mp4a-latm" encoder, returning null if that also fails.
     */
    private MediaCodec createCodec() {
        MediaCodec cdc = null;
        int numEncoders = MediaCodecList.getCodecCount();

        boolean devices_with_aricent_codecs = false;
        if(this.codecNames != null && this.codecNames.size() > 0) {
            for (String encoderName : this.codecNames) {
                if(encoderName == null) {
                    continue;
                }
                if (encoderName.contains("OMX.ARICENT") || encoderName.contains("OMX.aricent")) {
                    devices_with_aricent_codecs = true;
                    break;
                }
            }

            if(devices_with_aricent_codecs) {
                for (String encoderName : this.codecNames) {
                    if(encoderName == null) {
                        continue;
                    }
                    if (encoderName.contains("OMX.google")) {
                        try {
                            Logger.log(Logger.LogLevel.INFO, "AudioEncoder", "Creating Instance of: " + encoderName);
                            cdc = MediaCodec.createByCodecName(encoderName);
                        } catch (Throwable t) {
                            Logger.logWithThrowable(Logger.LogLevel.ERROR, "AudioEncoder", "Failed creating encoder", t);
                            cdc = null;
                        }

                        if (cdc != null) {
                            break;
                        }
                    }
                }
            }
        }

        if(cdc == null) {
            try {
                Logger.log(Logger.LogLevel.ERROR, "AudioEncoder", "Creating encoder by type");
                cdc = MediaCodec.createEncoderByType("audio/mp4a-latm");
            } catch(Exception e) {
                Logger.logWithThrowable(Logger.LogLevel.ERROR, "AudioEncoder", "Failed creating encoder", e);
                cdc = null;
            }
        }
        return cdc;
    }

    /**
     * Stops encoding first if RUNNING, then waits for any live threads and frees the recorder and
     * codec, ending in STOPPED whatever the prior state; calling it twice is harmless because both
     * resources are null-checked.
     */
    public final void release() {
        if(this.state.equals(StreamState.RUNNING)) {
            stopEncoding();
        }

        Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "Waiting that threads stop");
        int cnt = 0;
        while ((captureThread != null &&  this.captureThread.isAlive()) || (this.drainThread != null && this.drainThread.isAlive())) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cnt++;

            if (cnt > 100) {
                Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "Still waiting that threads stop");
                cnt = 0;
            }
        }
        Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "Thread Stoped.");

        if (this.audioRecord != null) {
            try {
                this.audioRecord.stop();
            } catch (IllegalStateException ignored) {}

            this.audioRecord.release();
            this.audioRecord = null;
        }
        if (this.codec != null) {
            this.codec.stop();
            this.codec.release();
            this.codec = null;
        }
        this.state = StreamState.STOPPED;
        Logger.log(Logger.LogLevel.DEBUG, AudioEncoder.class.getName(), "Encoder State: " + state.toString());

    }

    /**
     * Only an INITIALIZED encoder may start: RUNNING, STOPPED, CREATED and any other state throw.
     * It builds fresh tasks and threads, resets both start-time sentinels so the first frames
     * re-seed them, and starts capture before drain.
     */
    public final void startEncoding(TimestampTracker listener) {
        Logger.log(Logger.LogLevel.ERROR, "AudioEncoder", "Start");

        if(this.state.equals(StreamState.RUNNING)) {
            throw new RuntimeException(new IllegalStateException("AudioEncoder is already started."));
        }


        if(this.state.equals(StreamState.STOPPED) || this.state.equals(StreamState.CREATED)) {
            throw new RuntimeException(new IllegalStateException("Initialize AudioEncoder before starting."));
        }
        if(!this.state.equals(StreamState.INITIALIZED)) {
            throw new RuntimeException(new IllegalStateException("AudioEncoder should be intialized to get started."));
        }

        Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "Starting");

        this.captureTask = new CaptureTask();
        this.drainTask = new DrainTask();

        captureThread = new Thread(this.captureTask);
        drainThread = new Thread(this.drainTask);
        this.listener = listener;
        captureStartTime = Long.MIN_VALUE;
        drainStartTime = Long.MIN_VALUE;

        if (captureThread != null && !this.captureThread.isAlive()) {
            captureThread.start();
        }

        if (drainThread != null && !this.drainThread.isAlive()) {
            drainThread.start();
        }
        this.state = StreamState.RUNNING;
        Logger.log(Logger.LogLevel.DEBUG, AudioEncoder.class.getName(), "Encoder State: " + state.toString());

    }

    /**
     * Read by the capture loop on each frame, so toggling it takes effect on the next buffer
     * without a restart.
     */
    public final void setSilent(boolean silence) {
        silent = silence;
    }

    /**
     * A non-null value is stored even when not running, so it applies to the next initEncoder.
     * While RUNNING, both threads are stopped and joined, the codec is rebuilt with the new
     * bitrate, and state is set to INITIALIZED so the startEncoding check passes and encoding
     * resumes with the saved listener. Failures in stop, init and start are only logged.
     */
    public final void applyBitrate(Integer bitrateToApply) {
        if (bitrateToApply != null) {
            bitrate = bitrateToApply;
        }
        configLock.lock();
        try {
            codecLock.lock();
            try {
                if(!this.state.equals(StreamState.RUNNING)) {
                    return;
                }

                this.captureTask.stop();
                this.drainTask.stop();
                // join waits for each thread; the loop retries if an interrupt cut a join short.
                while (this.captureThread.isAlive() || this.drainThread.isAlive()) {
                    try {
                        this.captureThread.join();
                        this.drainThread.join();
                    } catch (InterruptedException ignored) {}
                }

                try {
                    this.codec.stop();
                    this.codec.release();
                } catch (Exception e) {
                    Logger.logWithThrowable(Logger.LogLevel.ERROR, "AudioEncoder", "applayBitrate MediaCodec::stop threw exception", e);
                }

                try {
                    initEncoder();
                } catch (Exception e) {
                    Logger.logWithThrowable(Logger.LogLevel.ERROR, "AudioEncoder", "applyBitrate InitEncoder threw exception", e);
                }

                try {
                    codec.start();
                } catch (Exception e) {
                    Logger.logWithThrowable(Logger.LogLevel.ERROR, "AudioEncoder", "applyBitrate MediaCodec::start threw exception", e);
                }
                this.inputBuffers = codec.getInputBuffers();
                this.outputBuffers = codec.getOutputBuffers();
                this.state = StreamState.INITIALIZED;
                startEncoding(this.listener);
            } finally {
                codecLock.unlock();
            }
        } finally {
            configLock.unlock();
        }
    }

    /**
     * Runs on captureThread, reading PCM into a fresh buffer each pass and, unless the frame is
     * skipped, copying it into a codec input buffer timestamped in microseconds.
     */
    final class CaptureTask implements Runnable {
        private boolean        stopRequested = false;
        private boolean        firstRead = true;
        private AudioEncoder   encoder       = AudioEncoder.this;

        public final void stop() {
            this.stopRequested = true;
        }

        @Override
        public final void run() {
            try {
                // A failure to start recording is only logged; the loop still runs and read then
                // reports an error size, which is logged below.
                encoder.audioRecord.startRecording();
            } catch (IllegalStateException e) {
                Logger.logWithThrowable(Logger.LogLevel.ERROR, "AudioEncoder", "Failed to Start Recording", e);
            }

            this.encoder.listener.setRunning(true);

            while (!stopRequested) {
                // 2048 bytes per channel: 4096 bytes for stereo, that is 1024 16-bit stereo
                // frames.
                int bufferSize = encoder.channelCount * 2048;
                byte[] audioBuffer = new byte[bufferSize];

                boolean skipFrame = false;

                int size = this.encoder.audioRecord.read(audioBuffer, 0, bufferSize);

                // Outside AudioOnly mode a frame is encoded only while the tracker reports paused
                // and its sync time is non-zero; the first such read marks audio time once. In
                // AudioOnly mode every read marks audio time and no frame is skipped.
                if(this.encoder.listener.getMode() != TimestampTracker.TrackMode.AudioOnly) {
                    if (encoder.listener.isPaused()) {
                        if (firstRead) {
                            encoder.listener.markAudioTime();
                            firstRead = false;
                        }
                    } else {
                        skipFrame = true;
                    }

                    if (encoder.listener.getSyncTime() == 0) {
                        skipFrame = true;
                    }
                } else {
                    encoder.listener.markAudioTime();
                }

                if (!skipFrame) {
                    int encoderInputBufferIndex = this.encoder.codec.dequeueInputBuffer(5000);

                    // Waits up to 5 ms for an input buffer; if none is free the just-read PCM is
                    // dropped.
                    if (encoderInputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "No Input Buffer available. Try Again");
                    } else {
                        ByteBuffer inputBuffer = encoder.inputBuffers[encoderInputBufferIndex];

                        inputBuffer.clear();

                        if (size > 0) {

                            if (encoder.silent)
                                Arrays.fill(audioBuffer, (byte) 0);

                            inputBuffer.put(audioBuffer, 0, size);

                            // Milliseconds since the tracker's sync time; it is multiplied by 1000
                            // when queued because MediaCodec timestamps are in microseconds.
                            long audioTime = System.currentTimeMillis() - encoder.listener.getSyncTime();

                            if (Long.MIN_VALUE == this.encoder.captureStartTime) {
                                this.encoder.captureStartTime = audioTime;
                            }

                            // call level callback
                            if (!this.encoder.levelCallbacks.isEmpty()) {
                                double tmpmu = 0.0;
                                // Each sample is rebuilt as signed 16-bit little-endian: the high
                                // byte keeps its sign, the low byte is masked to 0..255.
                                for (int f = 0; f < size; f += 2) {
                                    double value = ((audioBuffer[f + 1] << 8) | (audioBuffer[f] & 0xFF)) * 1.0;
                                    tmpmu += 1.0 * value * value;
                                }

                                // The sum of squares is divided by twice the byte count; e.g.
                                // samples all at 32767 give mu = 0.5 after normalizing, about
                                // -6.02 dB.
                                tmpmu /= (1.0 * size);
                                tmpmu /= 2.0;
                                double mu = Math.sqrt(tmpmu);
                                mu = mu / 32767.0;
                                // The floor keeps log10 finite, so digital silence reports a fixed
                                // minimum level instead of negative infinity.
                                if (mu < 3.051850947599719E-5) {
                                    mu = 3.051850947599719E-5;
                                }
                                mu = 20.0 * Math.log10(mu);

                                for (ValueCallback callback : this.encoder.levelCallbacks) {
                                    callback.onValue((double)mu);
                                }
                            }

                            // call data callback
                            for (FrameCallback cb : this.encoder.dataCallbacks) {
                                // Each data callback gets a new wrapper over the same array, the
                                // array's full length and the millisecond timestamp, on the
                                // capture thread.
                                cb.onFrame(ByteBuffer.wrap(audioBuffer), audioBuffer.length, audioTime);
                            }

                            this.encoder.codec.queueInputBuffer(encoderInputBufferIndex, 0, size, audioTime * 1000, 0);
                        } else {
                            Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "No Input Data available. Failed with error code :" + size);
                        }
                    }
                }
            }
            // Reset so a later run of this task would mark audio time again on its first paused
            // read.
            firstRead = true;
            encoder.listener.setRunning(false);
            try {
                encoder.audioRecord.stop();
            } catch (IllegalStateException e) {
                Logger.logWithThrowable(Logger.LogLevel.ERROR, "AudioEncoder", "Failed to Stop Encoder", e);
            }
        }
    }


    /**
     * Runs on drainThread, pulling encoded AAC buffers from the codec in 5 ms waits and sending
     * them to the RTMP stream with a millisecond timestamp.
     */
    final class DrainTask implements Runnable {
        private boolean stopRequested = false;
        private AudioEncoder encoder = AudioEncoder.this;

        public final void stop() {
            this.stopRequested = true;
        }

        @Override
        public final void run() {
            while (!stopRequested) {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                bufferInfo.presentationTimeUs = 0;
                int encoderOutputBufferIndex = this.encoder.codec.dequeueOutputBuffer(bufferInfo, 5000);

                // Timeouts and status codes carry no data, so the loop just polls again.
                if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    continue;
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoder.outputBuffers = this.encoder.codec.getOutputBuffers();
                    continue;
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Logger.log(Logger.LogLevel.INFO, "AudioEncoder" ,"Format changed for any reason.");
                    continue;
                } else if (encoderOutputBufferIndex < 0) {
                    Logger.log(Logger.LogLevel.INFO, "AudioEncoder" ,"Unexpected value for output buffer index.");
                    continue;
                }

                ByteBuffer outputBuffer = encoder.outputBuffers[encoderOutputBufferIndex];

                final byte[] rawAudioBuffer = new byte[bufferInfo.size];
                // Copies bufferInfo.size bytes starting at the buffer's current position into a
                // new array.
                outputBuffer.get(rawAudioBuffer);

                // Microseconds back to milliseconds, e.g. 1500000 becomes 1500.
                long dataTimeStamp = bufferInfo.presentationTimeUs / 1000;

                // The codec config buffer, if it comes before any audio output, is stamped with
                // the first capture time (or 0 if none yet) instead of its own time; the first
                // non-config buffer otherwise seeds drainStartTime.
                if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && Long.MIN_VALUE == this.encoder.drainStartTime ) {
                    if (Long.MIN_VALUE != this.encoder.captureStartTime) {
                        dataTimeStamp = this.encoder.captureStartTime;
                    } else {
                        dataTimeStamp = 0l;
                    }
                } else if (Long.MIN_VALUE == this.encoder.drainStartTime){
                    this.encoder.drainStartTime = dataTimeStamp;
                }

                // The last two arguments pass the stream's RTMP-send and MP4-backup flags as 1 or
                // 0.
                encoder.rtmpStream.PutAudio(rawAudioBuffer, rawAudioBuffer.length, dataTimeStamp, encoder.rtmpStream.isSendRtmp() ? 1 : 0, encoder.rtmpStream.isBackupMp4()? 1 : 0);

                outputBuffer.clear();
                this.encoder.codec.releaseOutputBuffer(encoderOutputBufferIndex, false);
            }
        }
    }

    /**
     * Callbacks are appended with no duplicate check, so adding one twice makes it fire twice per
     * frame, always on the capture thread.
     */
    public final void addLevelCallback(ValueCallback callback) {
        Logger.log(Logger.LogLevel.DEBUG, "AudioEncoder", "add AudioLevelCallback to List");
        try {
            this.levelCallbacks.add(callback);
        } catch (IllegalArgumentException e) {
            Logger.logWithThrowable(Logger.LogLevel.ERROR, "AudioEncoder", "Failed to add AudioLevelCallback to List", e);
        }
    }
}
