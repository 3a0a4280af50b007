/*
 * Turns raw camera preview frames into H.264 video for an RTMP stream through an Android
 * MediaCodec encoder. Frames arrive in onFrame, pass a rate filter, and are reshaped by
 * preProcessBuffer (aspect crop, rotation, chroma reordering) into the encoder's color layout
 * before being queued, while an OutputTask thread drains encoded buffers and hands them to
 * RTMPStream.PutVideo with sync-relative timestamps. The lifecycle runs constructor, init,
 * prepare, start, then stop or release, tracked in StreamState, and applyBitrate rebuilds the
 * codec in place while running. configLock shuts out incoming frames during configuration, and
 * encodeLock keeps the output thread off the codec while it is torn down or rebuilt. Output size
 * and crop margins come from adjustResolution, which relies on the input size, rotation and aspect
 * ratio already being set.
 */
package net.lanvarel.nanoStream.streamer;

import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import net.lanvarel.nanoStream.streamer.Logger.LogLevel;
import net.lanvarel.nanoStream.streamer.TimestampTracker.TrackMode;
import net.lanvarel.nanoStream.streamer.VideoEncoder.VideoEncoding;
import net.lanvarel.nanoStream.streamer.VideoEncoder.VideoFormat;
import net.lanvarel.nanoStream.streamer.NanoStreamer.SourceType;
import net.dortavo.rtmp.jni.RTMPStream;

/**
 * Receives frames as a VideoEncoder.FrameListener; one instance serves one stream at a time, with
 * its codec, buffers and timing history shared between the camera callback thread and the output
 * thread.
 */
final class VideoEncoder2 implements VideoEncoder.FrameListener
{

	
	/**
	 * Encoder output resolution; both start equal to the input size and are replaced by
	 * adjustResolution.
	 */
	private int width = 0, height = 0;
	/**
	 * Current stream settings; applyBitrate changes them while running, and init resets them to
	 * the constructor values.
	 */
	protected int framerate = 15, bitrate = 300000;
	/**
	 * Constructor values kept so init can undo any applyBitrate changes from an earlier run.
	 */
	private int initBitrate, initFramerate;
	/**
	 * Passed as MediaFormat.KEY_I_FRAME_INTERVAL, which MediaCodec reads in seconds; the
	 * constructor keeps it within 1..10.
	 */
	private int keyFrameInterval = 5;
	
	/**
	 * Chooses the output size in adjustResolution and the crop path in preProcessBuffer.
	 */
	private AspectRatio aspectRatio = AspectRatio.RATIO_KEEP_INPUT;
	/**
	 * Per-side margins in pixels, computed by adjustResolution as half the gap between input and
	 * output size; e.g. a 640x480 input encoded at 640x360 gives cropX 0 and cropY 60. Both stay 0
	 * until adjustResolution runs.
	 */
	private int cropX = 0, cropY = 0;
	/**
	 * Camera frame size, set by the constructor and setInputResolution; every crop and rotation
	 * offset is measured in these dimensions.
	 */
	private int inputWidth = 0, inputHeight = 0;
	
	/**
	 * Replaced by each initEncoder call; stop releases it without clearing the field, and release
	 * sets it to null.
	 */
	private MediaCodec codec;
	/**
	 * Fetched again after every codec start, because the indices returned by dequeueInputBuffer
	 * and dequeueOutputBuffer refer to the arrays of the current codec instance.
	 */
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;

	/**
	 * Non-null while an output thread exists; start only creates a thread when this is null, and
	 * stop clears it after the thread ends.
	 */
	private Thread outputThread = null;
	/**
	 * A single task object reused across runs; its stopped flag is reset by start before each new
	 * thread begins.
	 */
	private final OutputTask outputTask;
	/**
	 * Receives each encoded buffer through PutVideo.
	 */
	private RTMPStream rtmpStream;

	/**
	 * Supplied by start; onFrame and applyBitrate read its sync time, so frames that arrive before
	 * start fail inside onFrame's try block and are only logged.
	 */
	private TimestampTracker timestampTracker = null;
	/**
	 * Milliseconds subtracted from input timestamps and added back to output timestamps. It lets a
	 * codec rebuilt by applyBitrate see timestamps that start near zero while the stream timeline
	 * continues.
	 */
	private long timeOffset = 0;

	/**
	 * Moves CREATED, then INITIALIZED in prepare, then RUNNING in start, then STOPPED in stop or
	 * release; most public methods throw when called in the wrong state.
	 */
	private StreamState state;
	
	/**
	 * Held by prepare, applyBitrate and stop, always taken before encodeLock. onFrame only tries
	 * it for 5 ms, so frames arriving during reconfiguration are dropped rather than queued
	 * against a codec being replaced.
	 */
	private final ReentrantLock configLock = new ReentrantLock();
	/**
	 * Taken inside configLock by reconfiguration and stop, and tried by the output thread around
	 * each dequeue, so a codec is never drained while it is being stopped or rebuilt.
	 */
	private final ReentrantLock encodeLock = new ReentrantLock();

	// for internally handling screen rotation
	private int rotation = 0;
	
	//for making an attempt to filter application made duplicate frames
	private long lastTime = 0;
	/**
	 * Times of the two accepted frames before lastTime, in ms relative to the sync time; they give
	 * the two-frame and three-frame windows of the duplicate filter.
	 */
	private long prevTime = 0;
	private long prevPrevTime = 0;
	/**
	 * Set to the time of each dropped frame, and pulled back when the clock reads earlier than it.
	 */
	private long lastDropTime = 0;
	
	/**
	 * Forwarded as 1 or 0 with every encoded buffer until the matching setter changes them.
	 */
	private Boolean keyFrameFlag = false;
	private Boolean configFlag = false;
	/**
	 * Raised by applyBitrate while it waits for and holds the locks, so the output thread sleeps 5
	 * ms before each try instead of competing for encodeLock.
	 */
	private boolean reconfiguring = false;
	/**
	 * When null, both bit flags read in onFrame are false: bit 0 selects the chroma byte order
	 * flag and bit 1 enables plane padding.
	 */
	private VersionInfo versionInfo;
	private Boolean firstBufferPending = false;
	/**
	 * True until the first usable frame after a start marks video time on the tracker; stop sets
	 * it again so the next run marks once more.
	 */
	private boolean needsVideoMark = true;
	/**
	 * ImageFormat of incoming frames: NV21 by default, YV12 when prepare is given a raw YV12
	 * encoding.
	 */
	private int cameraColorFormat;
	/**
	 * MediaCodecInfo color format chosen by initEncoder; 0 means none has been chosen yet, which
	 * also skips the reuse attempt in initEncoder.
	 */
	private int encoderColorFormat;
	// encoder color formats in order of preference
	private int[] preferredColorFormats = new int[]{21,39,	MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar ,19,20};
	/**
	 * Name of the codec found by the last scan; while it is empty initEncoder scans the codec
	 * list, and onFrame checks it for the qcom prefix.
	 */
	private String codecName = "";

	/**
	 * Enables the duplicate-frame filter in onFrame; applyBitrate can switch it on but never off.
	 */
	private boolean dropCheckEnabled = true;
	// frame bytes taken from the source and encoded bytes handed to the stream, read by the quality statistics
	long bytesReceived = 0, bytesSent = 0;

	/**
	 * Constructor.
	 * @param bitrate The initial bitrate in bps.
	 * @param framerate The desired frame rate for the stream.
	 */
	protected VideoEncoder2(int width, int height, int bitrate, int framerate, int keyFrameInterval, AspectRatio aspectRatio) {
		// unused default source type
		SourceType sourceType = SourceType.INTERNAL_BACK;
		// Only stores settings; no codec exists until prepare runs initEncoder.
		Logger.log(LogLevel.INFO, VideoEncoder2.class.getName(),"constructor");

		// Kept apart from bitrate and framerate because init copies these back into them.
		this.initBitrate = bitrate;
		this.initFramerate = framerate;
		
		// set defaults for now - will be overwritten in init()
		this.bitrate = bitrate;
		this.framerate = framerate;

		this.keyFrameInterval = keyFrameInterval;

		// Input and output resolutions begin equal; setInputResolution and adjustResolution later
		// make them differ.
		this.inputWidth = width;
		this.width = width;
		this.inputHeight = height;
		this.height = height;
		
		// fall back to a key frame interval of 5 outside of 1..10
		if (this.keyFrameInterval > 10 || this.keyFrameInterval <= 0) {
			this.keyFrameInterval = 5;
		}

		// The task is built once; start creates a new thread around it for each run.
		outputTask = new OutputTask();
		state = StreamState.CREATED;
		// A zero encoder format and an empty codec name make the first initEncoder call scan the
		// codec list.
		this.cameraColorFormat = ImageFormat.NV21;
		this.encoderColorFormat = 0;

		this.codecName = "";
        this.aspectRatio = aspectRatio;

		// The summary is written at ERROR level, so it shows even when lower levels are filtered.
		String initSettings = "Video Encoder Init Values:\n";
		initSettings += " Width: " + this.width;
		initSettings += "\n Height: " + this.height;
		initSettings += "\n Init Bitate: " + initBitrate;
		initSettings += "\n Init Framerate: " + initFramerate;
		initSettings += "\n Bitrate: " + this.bitrate;
		initSettings += "\n Framerate: " + this.framerate;
		initSettings += "\n I Frame Interval: " + this.keyFrameInterval;
		initSettings += "\n Camera Color Format: " + this.cameraColorFormat;
		initSettings += "\n Encoder Color Format: " + this.encoderColorFormat;
		initSettings += "\n Aspect Ratio: " + this.aspectRatio.toString();
		Logger.log(LogLevel.ERROR, "VideoEncoder", initSettings);
	}
	
	/**
	 * Finds a compatible codec and color format and configures the codec.
	 * @throws NanostreamException 
	 */
    private void initEncoder() throws NanostreamException {
        // Becomes true only when the stored codec name and color format configure without error,
        // which lets the method return early.
        boolean codecSupportedByColorFormat = false;

        int level;
        int bitrateLevel;
        MediaFormat mediaFormat;

        // level from macroblock count and macroblock rate
        int rows = (height + 15) >> 4;
        // Counts 16x16 macroblocks rounded up. Example: 640x360 at 15 fps gives rows 23, cols 40,
        // values 920 and mbps 13800; the first limit pair that holds is 1620/20250, so level is
        // AVCLevel22.
        int cols = (width + 15) >> 4;
        long values = rows * cols;
        long mbps;
        mbps = values * framerate;
        // The chain walks levels in ascending order and takes the first whose frame-size and
        // macroblock-rate limits both hold; anything past every limit lands on AVCLevel51.
        level = values <= 99L && mbps <= 1485L ? MediaCodecInfo.CodecProfileLevel.AVCLevel1 : values <= 396L && mbps <= 3000L ? MediaCodecInfo.CodecProfileLevel.AVCLevel11 : values <= 396L && mbps <= 6000L ? MediaCodecInfo.CodecProfileLevel.AVCLevel12 : values <= 396L && mbps <= 11880L ? MediaCodecInfo.CodecProfileLevel.AVCLevel13 : values <= 396L && mbps <= 11880L ? MediaCodecInfo.CodecProfileLevel.AVCLevel2 : values <= 792L && mbps <= 19800L ? MediaCodecInfo.CodecProfileLevel.AVCLevel21 : values <= 1620L && mbps <= 20250L ? MediaCodecInfo.CodecProfileLevel.AVCLevel22 : values <= 1620L && mbps <= 40500L ? MediaCodecInfo.CodecProfileLevel.AVCLevel3 : values <= 3600L && mbps <= 108000L ? MediaCodecInfo.CodecProfileLevel.AVCLevel31 : values <= 5120L && mbps <= 216000L ? MediaCodecInfo.CodecProfileLevel.AVCLevel32 : values <= 8192L && mbps <= 245760L ? MediaCodecInfo.CodecProfileLevel.AVCLevel4 : values <= 8192L && mbps <= 245760L ? MediaCodecInfo.CodecProfileLevel.AVCLevel41 : values <= 8704L && mbps <= 522240L ? MediaCodecInfo.CodecProfileLevel.AVCLevel42 : values <= 22080L && mbps <= 589824L ? MediaCodecInfo.CodecProfileLevel.AVCLevel5 : MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        // A second level is derived from the bitrate alone; e.g. the default 300000 bps falls in
        // the 384000 band and gives AVCLevel12.
        bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel11;
        if (bitrate <= 64000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel1;
        } else if (bitrate <= 192000) {
            // keep the default level
        } else if (bitrate <= 384000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel12;
        } else if (bitrate <= 768000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel13;
        } else if (bitrate <= 2000000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel2;
        } else if (bitrate <= 4000000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel21;
        } else if (bitrate <= 4000000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel22;
        } else if (bitrate <= 10000000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel3;
        } else if (bitrate <= 14000000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        } else if (bitrate <= 20000000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel32;
        } else if (bitrate <= 20000000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
        } else if (bitrate <= 50000000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        } else if (bitrate <= 50000000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        } else if (bitrate <= 135000000) {
            bitrateLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel5;
        } else {
            bitrateLevel =  MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        }

        // the resulting level is computed but not applied to the format
        Math.max(Math.max(level, bitrateLevel), MediaCodecInfo.CodecProfileLevel.AVCLevel2);

        String extendedInfo = "InitEncoder:\n";
        extendedInfo += " Width: " + width;
        extendedInfo += "\n Height: " + height;
        extendedInfo += "\n Bitrate: " + bitrate;
        extendedInfo += "\n Framerate: " + framerate;
        extendedInfo += "\n I Frame Interval: " + keyFrameInterval;
        // The format never sets a profile or level key, so the codec chooses them itself, as the
        // log says.
        extendedInfo += "\n Profile: Auto" ;
        extendedInfo += "\n Level: Auto";

        Logger.log(LogLevel.INFO, "VideoEncoder", extendedInfo);

        // create our preferred encoder format
        mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        // The semi-planar color key is a starting value, overwritten below by the stored format or
        // by the best match from the preference list.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

        // first try the stored codec and color format from a previous configuration
        if (0 != encoderColorFormat && !"".equalsIgnoreCase(codecName)) {
            // Any failure while creating or configuring the stored codec is only logged and falls
            // through to a full scan.
            try {
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,encoderColorFormat);
                this.codec =  MediaCodec.createByCodecName(codecName);
                this.codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codecSupportedByColorFormat = true;
                Logger.log(LogLevel.INFO, "VideoEncoder", "Initialized video encoder using previous values");
            }catch(Exception e) {
                Logger.logWithThrowable(LogLevel.INFO, "VideoEncoder", "Failed to initialize video encoder using previous values", e);
            }
        }

        if(codecSupportedByColorFormat) {
            // the codec is already configured with the stored values
            return;
        }

        // Set before the codec is created, so the scan ends at the first avc encoder even if
        // creating that encoder throws.
        boolean supportedAVCEncoderFound = false;
        // reset it
        this.encoderColorFormat = 0;

        // supported avc encoder
        MediaCodecInfo codecInfo = null;
        MediaCodecInfo.CodecCapabilities codecCapabilities = null;
        int[] colorFormats = null;

        // Walks the codec list in index order, skips encoders named OMX.google.h264.encoder, and
        // takes the first encoder listing video/avc.
        for (int i=0;i<MediaCodecList.getCodecCount();i++) {
            MediaCodecInfo infoAVC = MediaCodecList.getCodecInfoAt(i);
            if (infoAVC.isEncoder()) {
                if (!infoAVC.getName().equals("OMX.google.h264.encoder")) {
                    String[] types = infoAVC.getSupportedTypes();
                    for (int j=0;j<types.length;j++) {
                        if (types[j].equals("video/avc")) {
                            try {
                                codecInfo = infoAVC;
                                supportedAVCEncoderFound = true;
                                this.codecName = codecInfo.getName();
                                if (this.codecName != null) {
                                    Logger.log(LogLevel.INFO, "VideoEncoder", "Encoder : " + this.codecName);
                                }

                                // creates codec, we will need it to find corresponding color format
                                this.codec = MediaCodec.createByCodecName(infoAVC.getName());

                                // The capability color formats drive the preference match below;
                                // when this lookup fails, colorFormats stays null and the default
                                // format is kept.
                                codecCapabilities = infoAVC.getCapabilitiesForType("video/avc");
                                Logger.log(LogLevel.INFO, "VideoEncoder", "Capabilities: " + codecCapabilities + ", colorFormats: " + Arrays.toString(codecCapabilities.colorFormats));
                                colorFormats = codecCapabilities.colorFormats;
                            } catch (Exception e) {
                                Logger.logWithThrowable(LogLevel.ERROR, "VideoEncoder", "Failed creating encoder", e);
                            }
                            break;
                        }
                    }
                }
                if (supportedAVCEncoderFound) {
                    break;
                }
            }
        }

        // Reached when the scan created nothing; the platform's default avc encoder is used and
        // colorFormats stays null.
        if (this.codec == null) {
            try {
                this.codec = MediaCodec.createEncoderByType("video/avc");
                Logger.log(LogLevel.INFO, "VideoEncoder", "Created Encoder by type video/avc");
            } catch (Exception e) {
                Logger.logWithThrowable(LogLevel.ERROR, "VideoEncoder", "Failed creating encoder with standard mime-type", e);
            }
        }

        // The preference list is the outer loop, so its order decides. Example: a codec listing
        // [19, 21] gets 21, because 21 comes first in preferredColorFormats.
        if (colorFormats != null) {
            for (int desiredColorFormat : preferredColorFormats) {
                for (int pixelFormat : colorFormats) {
                    if(pixelFormat == desiredColorFormat) {
                        this.encoderColorFormat = pixelFormat;
                        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, this.encoderColorFormat);
                        Logger.log(LogLevel.INFO, "VideoEncoder", "Found preferred color format: " + this.encoderColorFormat);
                        break; //color format found
                    }
                }

                if(this.encoderColorFormat != 0) {
                    break;
                }
            }
        }

        // Here the MediaFormat still carries the semi-planar key set earlier, so the field and the
        // configured format agree.
        if (this.encoderColorFormat == 0) {
            Logger.log(LogLevel.ERROR, "VideoEncoder", "Could not find suitable color format, trying standard mediaformat");
            this.encoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }

        try {
            Logger.log(LogLevel.INFO, "VideoEncoder", "Resolution: " + width + "x" + height);
            // Any error in scaling mode or configure becomes NanostreamException 23; the codec is
            // left configured but not started.
            this.codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            this.codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        catch(Exception e) {
            Logger.logWithThrowable(LogLevel.ERROR, "VideoEncoder", "Failed to configure video encoder", e);
            throw new NanostreamException(23, ErrorMessages.describeError(23));
        }
    }
	
	/**
	 * Valid only in INITIALIZED, that is after prepare and before start; every other state throws.
	 */
	private void releaseCodec()
	{
		if (this.state.equals(StreamState.RUNNING))
			throw new RuntimeException(new IllegalStateException("VideoEncoder is started. Better call stop()."));
		
		if (this.state.equals(StreamState.STOPPED))
			throw new RuntimeException(new IllegalStateException("VideoEncoder is stopped. No need to deallocate."));
		
		if (this.state.equals(StreamState.CREATED))
			throw new RuntimeException(new IllegalStateException("VideoEncoder is not initialized yet. No need to deallocate."));

		// stop is tried first and an IllegalStateException from it is ignored so release still
		// runs.
		if(this.codec != null) {
			try {
				this.codec.stop();
			} catch (IllegalStateException ex) {
				// ignored so that the codec is still released
			}
			this.codec.release();
			this.codec = null;
		}
		
		this.state = StreamState.STOPPED;
	}

	/**
	 * Call before letting go of all references for proper clean up. (e.g. onPause()) 
	 */
	public final void release() {
		// A running encoder is torn down through stop, a prepared one through releaseCodec, and
		// CREATED or STOPPED need no codec work; every path ends in STOPPED with codec null.
		Logger.log(LogLevel.INFO, VideoEncoder2.class.getName(), "Releasing");
		if(isInState(StreamState.RUNNING))
		{
			stop();
		}
		else if (isInState(StreamState.INITIALIZED))
		{
			releaseCodec();
		}
		codec = null;

		state = StreamState.STOPPED;
		Logger.log(LogLevel.INFO, VideoEncoder2.class.getName(), "Released");
	}

	/**
	 * Returns the 16:9 height for the given width, aligned to 8 and limited to the given height.
	 * @param width
	 * @param height
	 */
    
    protected static int alignedHeight(int width, int height) {
        // Rounds width*9/16 to the nearest multiple of 8, with remainders of 4 or more rounding
        // up. Examples: width 640 gives 360; width 1000 gives 562, remainder 2, so 560; width 10
        // gives 5, remainder 5, so 8.
        int realHeight = (width  * 9)/16;
        int alignment = 8;
        int modulo = realHeight % alignment;

        if (modulo != 0) {
            if (modulo >= (alignment / 2)) {
                realHeight += alignment - modulo;
            } else {
                realHeight -= modulo ;
            }
        }

        // Width 0 or 1 gives 0 before this step, which becomes the minimum of one alignment step.
        if (realHeight <= 0) {
            realHeight = alignment;
        }

        // The result never exceeds the height passed in, even if that breaks the 8 alignment.
        if (realHeight > height) {
            realHeight = height;
        }

        return realHeight ;
    }

	/**
	 * Builds a width*height*3/2 frame rotated by 270 degrees from the cropped NV21 input, luma
	 * first and then interleaved chroma.
	 */
	private byte[] rotate270(byte[] data, boolean isInputYUV420SPNV21) {
		byte[] newData = new byte[height * width / 2 * 3];
		byte[] swappedData = newData;

		if(this.cameraColorFormat == ImageFormat.NV21) {

			boolean step = false;

			int a = 0, b = 1;

			// a and b are the byte offsets within each chroma pair: a true flag keeps the pair
			// order (0,1), a false flag swaps it (1,0).
			if (isInputYUV420SPNV21)
				step = !step;

			if (step)
			{
				a = 0;
				b = 1;
			}
			else
			{
				a = 1;
				b = 0;
			}

			try {
				int pos = 0;
				// The full input luma plane size, which is also where the interleaved chroma
				// starts.
				int halfY = inputWidth*inputHeight;
				// chroma is written after the rotated luma plane
				int uvPos = height * width;
				// Start of the right-most in-crop column within the first chroma row.
				int neuStart = inputWidth + halfY - 1 -  cropX;
				int start = (inputWidth -1 - cropX);
				// Each output row reads one input column, moving leftward as i grows and walking
				// down the in-crop rows. Example: inputWidth 640, cropX 0, cropY 0: row 0 reads
				// offsets 639, 1279, 1919 and so on.
				for(int i = 0; i < this.height; i++)
				{
					for(int j = start - i + (cropY*inputWidth)  ; j < (halfY -(cropY*inputWidth)) ; j += inputWidth)
					{
						swappedData[pos++] = data[j];
					}
					// Chroma is subsampled 2x2, so one chroma output row, taken from one chroma
					// column pair, is written every second luma row; chroma crop rows are cropY/2.
					if (i % 2 != 0)
					{
						for(int o = neuStart -i +(cropY/2*inputWidth) ; o < data.length -(cropY/2*inputWidth)  ; o += inputWidth)
						{
							swappedData[uvPos++] =  data[o + a];
							swappedData[uvPos++] =  data[o + b];
						}
					}
				}
			}catch(Exception e)
			{
				// Any exception, such as an index outside either array, is logged and the partly
				// filled buffer is returned.
				Logger.log(Logger.LogLevel.ERROR, e.getClass().toString(), e.getMessage());
				e.printStackTrace();
			}

		}
		return swappedData;
	}
	
	/**
	 * Initializes the encoder.
	 * 
	 * @param rtmpStream
	 *            The stream used for sending the encoded video data out
	 */
	public final void init(RTMPStream rtmpStream) {
		// Accepts the CREATED and STOPPED states; the state itself is left unchanged, and prepare
		// is what moves it to INITIALIZED.
		Logger.log(LogLevel.INFO, VideoEncoder2.class.getName(), "init");
		
		// assertions
		if (this.state.equals(StreamState.RUNNING))
			throw new RuntimeException(new IllegalStateException("VideoEncoder already started."));
		
		if (this.state.equals(StreamState.INITIALIZED))
			throw new RuntimeException(new IllegalStateException("VideoEncoder already initialized."));
		
		if (this.state.equals(StreamState.INITIALIZED))
			throw new RuntimeException(new IllegalStateException("VideoEncoder already initialized."));
		
		// Stored for the output thread, which writes every encoded buffer to it.
		this.rtmpStream = rtmpStream;

		// Restores the constructor settings so a new run does not inherit an earlier applyBitrate
		// change.
		this.bitrate = initBitrate;
		this.framerate = initFramerate;

		Logger.log(LogLevel.DEBUG, "Init", (""+inputWidth +"x" +inputHeight+":"+this.framerate +"fps:"+this.bitrate));
	}
	
	/**
	 * Obtains the camera color format from the video format, configures and
	 * starts the codec.
	 * 
	 * @param videoFormat
	 * @throws NanostreamException 
	 */
	public final void prepare(VideoFormat videoFormat) throws NanostreamException
	{
		// assertions
		if (this.state.equals(StreamState.RUNNING))
			throw new RuntimeException(new IllegalStateException("VideoEncoder already started."));
		
		if (this.state.equals(StreamState.INITIALIZED))
			throw new RuntimeException(new IllegalStateException("VideoEncoder already initialized."));
		
		if (this.state.equals(StreamState.INITIALIZED))
			throw new RuntimeException(new IllegalStateException("VideoEncoder already initialized."));
		
		// set the color format as expected by the encoder
		VideoEncoding encoding = videoFormat.getEncoding();
		// Only RAW_YV12 maps to YV12; every other encoding is handled as NV21.
		switch(encoding) {
		case VIDEO_ENCODING_RAW_YV12: 
			this.cameraColorFormat = ImageFormat.YV12;
			break;
		default:
			this.cameraColorFormat = ImageFormat.NV21;
			break;
			
		}
		
		Logger.log(LogLevel.DEBUG, "VideoEncoder", "setColorFormat: " + this.cameraColorFormat);
		
		// now init the encoder
		this.configLock.lock();
		try
		{
			this.encodeLock.lock();
			try
			{
				// init encoder
				try {
					// initEncoder already throws code 23 itself; any exception, that one included,
					// is rewrapped as code 23.
					this.initEncoder();
				} catch(Exception e) {
					Logger.logWithThrowable(LogLevel.ERROR, "VideoEncoder", "Failed to configure", e);
					throw new NanostreamException(23, ErrorMessages.describeError(23));
				}
				// Starts encoder's input/output threads
				try {
					// Start failures map to code 24, and the state stays as it was.
					this.codec.start();
				} catch(Exception e) {
					Logger.logWithThrowable(LogLevel.ERROR, "VideoEncoder", "Failed to start", e);
					throw new NanostreamException(24, ErrorMessages.describeError(24));
				}

				// init buffers
				try
				{
					// Buffers can only be fetched after start. If fetching throws, the error is
					// only logged and the state does not reach INITIALIZED, so a later start()
					// throws.
					this.inputBuffers = this.codec.getInputBuffers();
					this.outputBuffers = this.codec.getOutputBuffers();

					this.state = StreamState.INITIALIZED;
				}
				catch(Exception e)
				{
					Logger.log(LogLevel.ERROR, "VideoCodec", "Get buffers threw exception.");
				}
			}
			finally
			{
				this.encodeLock.unlock();
			}
		}
		finally 
		{
			this.configLock.unlock();
		}
	}
	
	/**
	 * The value is sent with every encoded buffer until changed, not only with the next one.
	 */
	public final void setKeyFrameFlag(Boolean v) {
		this.keyFrameFlag = v;
	}
	
	/**
	 * Crop margins and output size are derived from these only when adjustResolution runs next.
	 */
	public final void setInputResolution(int width, int height) {
		Logger.log(LogLevel.DEBUG, "VideoEncoder",
				"SetInputResolution: " + width + "x" + height);
		this.inputWidth = width;
		this.inputHeight = height;

	}

        public final void setSourceType(SourceType sourceType) {

        }
	
	/**
	 * Accepts only the INITIALIZED state, meaning prepare must have succeeded since the last stop.
	 */
	public final void start(TimestampTracker timestampTracker) {
		
		
		// assertions
		if (this.state.equals(StreamState.CREATED))
			throw new RuntimeException(new IllegalStateException("VideoEncoder is not initialized yet. Call init() before starting."));
		
		if (this.state.equals(StreamState.STOPPED))
			throw new RuntimeException(new IllegalStateException("VideoEncoder has been stoped recently. Call init() before starting again."));
		
		if (this.state.equals(StreamState.RUNNING))
			throw new RuntimeException(new IllegalStateException("VideoEncoder already started."));
		
		if (this.state.equals(StreamState.STOPPED))
			throw new RuntimeException(new IllegalStateException("VideoEncoder has been stoped recently. Call init() before starting again."));
		
		if (this.state.equals(StreamState.RUNNING))
			throw new RuntimeException(new IllegalStateException("VideoEncoder already started."));
		
		// Must be set before frames arrive, because onFrame reads its mode and sync time for every
		// frame.
		this.timestampTracker = timestampTracker;
		
		String extendedInfo = "Starting Encoder:\n";
		extendedInfo += " Width: " + width;
		extendedInfo += "\n Height: " + height;
		extendedInfo += "\n Bitrate: " + bitrate;
		extendedInfo += "\n Framerate: " + framerate;
		extendedInfo += "\n I Frame Interval: " + keyFrameInterval;
		extendedInfo += "\n Camera Color Format: " + this.cameraColorFormat;
		extendedInfo += "\n Encoder Color Format: " + this.encoderColorFormat;

		Logger.log(LogLevel.INFO, "VideoEncoder", extendedInfo);

		
		// (re)set sync time
		this.timeOffset = 0;
		
		// (re)start output-thread
		if (this.outputThread == null) {
			// Clearing the stopped flag first matters after an earlier stop, or the new thread's
			// loop would exit at once.
			this.outputTask.start();
			this.outputThread = new Thread(this.outputTask);
			this.outputThread.start();
		} else {
			Logger.log(LogLevel.DEBUG, "Output-Thread", "Der Thread wurde bereits gestartet");
		}
		
		this.state = StreamState.RUNNING;
		Logger.log(LogLevel.INFO, VideoEncoder2.class.getName(),"started");
	}
	
	/**
	 * Is called when stream is started and bitrate/framerate is changed.
	 */
	public final void applyBitrate(Integer bitrate, Integer framerate, Boolean dropCheckEnabled) {

		// A null argument keeps the current value; the new values take effect in the codec only if
		// it is rebuilt below.
		if (framerate != null && this.framerate != framerate) {
			Logger.log(LogLevel.INFO, "VideoEncoder", "Change framerate from " + this.framerate + " into " + framerate);
			this.framerate = framerate;
		}

		if (bitrate != null) {
			Logger.log(LogLevel.INFO, "VideoEncoder", "Change bitrate from " + this.bitrate + " into " + bitrate);
			this.bitrate = bitrate;
		}


		if (dropCheckEnabled) {
			this.dropCheckEnabled = dropCheckEnabled;
		}

		long start = System.nanoTime();

		// Raised before blocking on the locks so the output thread starts backing off while this
		// thread waits.
		this.reconfiguring = true;
		this.configLock.lock();

		try {
			this.encodeLock.lock();
			try {
				// The codec is rebuilt only while running; otherwise only the fields change and
				// the next prepare uses them. Each step's exception is logged and the next step
				// still runs.
				if (this.state.equals(StreamState.RUNNING)) {
					try {
						this.codec.stop();
						this.codec.release();
					} catch (Exception ex) {
						Logger.logWithThrowable(LogLevel.ERROR, "applyBitrate", "MediaCodec::stop threw exception", ex);
					}

					try {
						initEncoder();
					} catch (Exception ex) {
						Logger.logWithThrowable(LogLevel.ERROR, "applyBitrate", "InitEncoder threw exception", ex);
					}

					try {
						this.codec.start();
					} catch (Exception ex) {
						Logger.logWithThrowable(LogLevel.ERROR, "applyBitrate", "MediaCodec::start threw exception", ex);
					}

					// Shifts the new codec's timeline to zero. Example: 10000 ms after the sync
					// time this becomes 10000; a frame 40 ms later is queued at 40000 us and sent
					// at 40 + 10000 = 10040 ms.
					this.timeOffset = System.currentTimeMillis() - timestampTracker.getSyncTime();

					// (re)init buffers
					this.inputBuffers = codec.getInputBuffers();
					this.outputBuffers = codec.getOutputBuffers();
				}

			}
			finally
			{
				this.encodeLock.unlock();
			}
		}
		finally {
			this.configLock.unlock();
			this.reconfiguring = false;
		}

		long stop = System.nanoTime();
		// Logs the rebuild time in milliseconds.
		Logger.log(LogLevel.DEBUG, "applyBitrate", "duration : " + ((stop-start)/(1000*1000)));
	}
	
	/**
	 * Throws a plain IllegalStateException unless RUNNING, with both locks released by the finally
	 * blocks.
	 */
	public final void stop() {
		this.configLock.lock();
		try {
			this.encodeLock.lock();
			
			try
			{
				// requirements
				if (this.state.equals(StreamState.CREATED) || this.state.equals(StreamState.INITIALIZED))
					throw new IllegalStateException("VideoEncoder is not started yet.");

				if (this.state.equals(StreamState.STOPPED))
					throw new IllegalStateException("VideoEncoder is already stopped.");

				Logger.log(LogLevel.INFO, this.getClass().getName(), "Stopping");
				// After the flag is set the loop below spins until the thread ends. Because this
				// thread holds encodeLock, the output thread's tryLock times out after 5 ms and it
				// returns to its flag check.
				this.outputTask.stop();

				while (this.outputThread != null && this.outputThread.isAlive()) {}

				// The codec is stopped and released, but the field keeps the released instance
				// until release() or initEncoder replaces it.
				if (this.codec != null) {
					this.codec.stop();
					this.codec.release();
				}

				this.outputThread = null;
				// Makes the next run mark video time on the tracker again.
				this.needsVideoMark = true;

				this.state = StreamState.STOPPED;
				Logger.log(LogLevel.INFO, this.getClass().getName(), "Stopped");
			}
			finally
			{
				this.encodeLock.unlock();
			}
		} finally {
			this.configLock.unlock();
		}
	}
	
	private boolean isInState(StreamState state) {
		return this.state.equals(state);
	}
	
	/**
	 * Returns a new array holding the first length bytes in reverse order, e.g. {1,2,3} becomes
	 * {3,2,1}. Reversing a whole luma plane turns the image by 180 degrees.
	 */
	private static byte[] reverse(byte[] data, int length)
	{
		byte[] swappedData = new byte[length];
		int count = 0;
		for(int i = length-1; i >= 0; i--)
		{
			swappedData[count++] = data[i];
		}

		return swappedData;
	}
	
/**
 * Builds a width*height*3/2 frame rotated by 90 degrees: each input column, read from the bottom
 * row upward, becomes one output row.
 */
private byte[] rotate90(byte[] data,boolean isInputYUV420SPNV21) 
{
		
		
		byte[] newData = new byte[height * width / 2 * 3];
		byte[] swappedData = newData;


		if(this.cameraColorFormat == ImageFormat.NV21) {

			boolean step = false;

			int a = 0, b = 1;

			if (isInputYUV420SPNV21)
				step = !step;

			if (step)
			{
				a = 0;
				b = 1;
			}
			else
			{
				a = 1;
				b = 0;
			}

			try {
				// first chroma row inside the crop
				int y = inputWidth*(inputHeight+ cropY/2);

				// last chroma row inside the crop
				int uv = data.length - inputWidth*(cropY/2+1);


				int pos = 0;
				// Offset of the last in-crop luma row; columns are read starting from it.
				int t = (inputHeight - 1 - cropY) * inputWidth;
				// Exclusive end column of the crop.
				int s = inputWidth - cropX;
				// The luma walk stops once r drops to or below this offset, just before the first
				// in-crop row. Example: 640x480 with no crop gives t 306560 and v -1, so column 0
				// reads 480 bytes from 306560 down to 0.
				int v = cropY * inputWidth + cropX - 1;
				int inc = inputWidth;

				// chroma is written after the rotated luma plane
				int uvPos = width * height;
				// u runs over the in-crop input columns; each one yields one output luma row.
				for (int u = cropX; u < s; u++) {
					// walk each column from the bottom up
					for (int r = u + t; v < r; r -= inc) {
						swappedData[pos++] = data[r];
					}
					// chroma only on every second column
					if (u % 2 == 0)
					{
						// Chroma pairs start at even columns, so every even u walks that pair's
						// column from the last in-crop chroma row up to y, writing the pair in a/b
						// order.
						for (int r = uv + u; y <= r; r -= inc) {
							swappedData[uvPos++] = data[r + a];
							swappedData[uvPos++] = data[r + b];
						}
					}
				}
			}
			catch (Exception ex)
			{
				Logger.log(Logger.LogLevel.ERROR, ex.getClass().toString(), ex.getMessage());
				ex.printStackTrace();
			}
		}
		return swappedData;
	}

/**
 * Copies or crops the frame to the output size, applies the rotation, then arranges chroma for the
 * encoder format; the NV21 flag tracks the chroma byte order as each step changes it.
 */
private byte[] preProcessBuffer(byte[] yuv, AspectRatio aspectRatio, int degrees, boolean YUV420NV21,int encoderColorFormat) 
{	
	byte[] newData;
	long start = 0,end = 0;
	start = System.nanoTime();

	// Landscape 16:9 with a shorter output takes the centre band of rows directly. Example: input
	// 480 rows, output 360 gives 60 skipped luma rows and 30 skipped chroma rows.
	if(aspectRatio.matches(AspectRatio.RATIO_16_9) && ((this.inputHeight != this.height) && ((rotation % 180) == 0)))
	{
		newData = new byte[width*height*3/2];
		int offset = inputWidth*inputHeight;
		int uvStartPosition = ((inputHeight) - height)/2;
		int yOffset = uvStartPosition/2;
		ByteBuffer buffer = ByteBuffer.wrap(yuv);

		buffer.clear();
		//Y
		int lengthY = width*height;
		buffer.position(inputWidth*(uvStartPosition));
		// The copy is one contiguous block, so it equals whole rows when width equals inputWidth.
		buffer.get(newData, 0, lengthY);

		//UV
		if(this.cameraColorFormat == ImageFormat.YV12) {

			// For YV12, each step writes one byte from the first chroma plane and the byte a
			// quarter luma size further on, which lies in the second plane, interleaving the two
			// planes.
			int startU = offset + yOffset/2 *inputWidth ;
			int endU = startU + inputWidth*(height/4);
			int uvOffset = lengthY;

			for(long startV  = startU + 1;startV <= endU;startV++)
			{
				newData[uvOffset] = yuv[(int) startV];
				newData[uvOffset+1] = yuv[(int)(startV+offset/4)];
				uvOffset += 2;
			}

		} else {
			// For NV21 the chroma band is also one contiguous block, starting yOffset chroma rows
			// past the luma plane; e.g. 640x480 input gives offset 307200 + 30*640.
			int lengthUV	= width*(height/2);
			offset = offset + yOffset *inputWidth;
			buffer.position(offset);
			buffer.get(newData, lengthY, lengthUV);
		}
	}else
	{
		ByteBuffer buffer = ByteBuffer.wrap(yuv);
		// A full copy, so the in-place swaps further down never touch the caller's buffer.
		newData = new byte[yuv.length];
		buffer.clear();
		buffer.get(newData);

	}

	boolean isInputYUV420SPV21 = false;
	boolean isInputYUV420PV12 = false;
	// Planar encoders (19, 20) take separate chroma planes; semi-planar ones (21, 39, the TI
	// format or NV21) take interleaved pairs.
	isInputYUV420PV12 = (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == encoderColorFormat || MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar == encoderColorFormat);
	isInputYUV420SPV21 = (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == encoderColorFormat
							|| MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar == encoderColorFormat
							|| MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar == encoderColorFormat
							||  ImageFormat.NV21 == encoderColorFormat);

	//if required do cropping
	if ( rotation % 180 == 0 && !aspectRatio.matches(AspectRatio.RATIO_KEEP_INPUT) && !aspectRatio.matches(AspectRatio.RATIO_16_9)) {
		// Landscape frames for any ratio other than keep-input and 16:9 are centre-cropped through
		// crop(), which relies on cropX and cropY from adjustResolution.
		newData = crop(newData);
	}

	//rotation 180 degree
	if(180 == degrees)
	{
		// A 180 degree turn reverses the luma plane and each chroma plane separately. For YV12 the
		// planes are 2/3, 1/6 and 1/6 of the buffer; e.g. 345600 bytes split into 230400, 57600
		// and 57600.
		ByteBuffer buffer = ByteBuffer.wrap(newData);
		
		buffer.clear();
		if(this.cameraColorFormat == ImageFormat.YV12) {
			int bufferLen = newData.length;
			byte[] byteArrayV = new byte[bufferLen];
			byte[] byteArrayY = new byte[bufferLen / 3 << 1];
			byte[] byteArrayU = new byte[bufferLen / 6];
			byte[] byteArrayV1 = new byte[bufferLen / 6];
			buffer.get(byteArrayY, 0, byteArrayY.length);
			buffer.get(byteArrayU, 0, byteArrayU.length);
			buffer.get(byteArrayV1, 0, byteArrayV1.length);
			byteArrayY = reverse(byteArrayY, byteArrayY.length);
			byteArrayU = reverse(byteArrayU, byteArrayU.length);
			byteArrayV1 = reverse(byteArrayV1, byteArrayV1.length);

			buffer.clear();
			
			buffer.put(byteArrayY);
			buffer.put(byteArrayU);
			buffer.put(byteArrayV1);
			buffer.clear();
			buffer.get(byteArrayV);
			newData = byteArrayV;
		}
		else if(this.cameraColorFormat == ImageFormat.NV21) {
			
			// For NV21 the interleaved chroma is reversed as one block, which also swaps the bytes
			// inside every pair; this is why the NV21 flag is inverted after this block.
			buffer.position(0);
			int bufferLen = newData.length;
			byte[] byteArrayV = new byte[bufferLen];
			byte[] byteArrayY = new byte[bufferLen / 3 << 1];
			byte[] byteArrayUV = new byte[bufferLen / 3];

			buffer.get(byteArrayY);
			buffer.get(byteArrayUV);

			byteArrayY = reverse(byteArrayY, byteArrayY.length);
			byteArrayUV = reverse(byteArrayUV, byteArrayUV.length);
			//for YYYY in every 2digit it has VU
			
			buffer.clear();

			buffer.put(byteArrayY);

			buffer.put(byteArrayUV);

			buffer.clear();
			buffer.get(byteArrayV);
			newData = byteArrayV;
		}
		//Flip Data
		if (ImageFormat.NV21 == this.cameraColorFormat)
			YUV420NV21 = !YUV420NV21;
	}

	// rotation 90/270 degree
	if(90 == degrees)
	{
		// rotate90 writes pairs in the a/b order chosen from the flag, so afterwards the NV21 flag
		// is set true.
		Logger.log(Logger.LogLevel.VERBOSE, "VideoEncoder", "rotate90 +");
		newData = rotate90(newData, YUV420NV21);
		Logger.log(Logger.LogLevel.VERBOSE, "VideoEncoder", "rotate90 - ");
		//Flip Data
		if (ImageFormat.NV21 == this.cameraColorFormat)
			YUV420NV21 = true;
	}
	else if (270 == degrees )
	{

		if (Build.DEVICE.equals("shamu") && degrees != 270) {
			Logger.log(Logger.LogLevel.VERBOSE, "VideoEncoder", "rotate90 + ");
			newData = rotate90(newData, YUV420NV21);
			Logger.log(Logger.LogLevel.VERBOSE, "VideoEncoder", "rotate90 - ");
		} else {
			// rotate270 chooses its pair order the same way as rotate90, so the NV21 flag is again
			// set true afterwards.
			Logger.log(Logger.LogLevel.VERBOSE, "VideoEncoder", "rotate270 + ");
			newData = rotate270(newData, YUV420NV21);
			Logger.log(Logger.LogLevel.VERBOSE, "VideoEncoder", "rotate270 - ");
		}
		//Flip Data
		if (ImageFormat.NV21 == this.cameraColorFormat)
			YUV420NV21 = true;
	}
	// NV21 input for a semi-planar encoder is fixed in place: when the flag is false, each chroma
	// pair from 2/3 of the buffer onward is swapped. Example: 345600 bytes start swapping at
	// 230400.
	if(ImageFormat.NV21 == this.cameraColorFormat && isInputYUV420SPV21)
	{
		if (!YUV420NV21)
		{
			for(int i = ((newData.length << 1 ) / 3); i < newData.length; i += 2 )
			{
				byte temp = newData[i];
				newData[i] = newData[i+1];
				newData[i+1] = temp;
			}
        }
	}else
	{
		// The remaining cases build a new array. A YV12 frame for a planar encoder keeps its luma
		// (4/6 of the buffer) and its two chroma sixths, in order when the flag is true and
		// swapped otherwise; e.g. 345600 bytes give boundaries 230400 and 288000.
		byte[] swappedData = new byte[newData.length];

		if (ImageFormat.YV12 == this.cameraColorFormat && isInputYUV420PV12)
		{
			int lenght1 = (newData.length / 6 << 2 )  ;
			int lenght2 = (newData.length / 6 * 5 )  ;

        	System.arraycopy(newData,0, swappedData,0,lenght1);

			if(YUV420NV21)
			{
	        	System.arraycopy(newData,lenght1, swappedData,lenght1,newData.length / 6) ;

				System.arraycopy(newData,lenght2, swappedData,lenght2,newData.length / 6);
            }else{
                System.arraycopy(newData,lenght2, swappedData,lenght1,newData.length / 6) ;
	        	System.arraycopy(newData,lenght1, swappedData,lenght2,newData.length / 6);
            }
        }
		else if (ImageFormat.NV21 == this.cameraColorFormat && isInputYUV420PV12)
		{
			// NV21 for a planar encoder de-interleaves the chroma: with the flag true the even
			// bytes form the first plane and the odd bytes the second, otherwise the reverse.
			int length = (newData.length / 6)<< 2 ;

        	System.arraycopy(newData,0, swappedData,0,length) ;

			// de-interleave the chroma pairs into two planes
			int j = length;
			if (YUV420NV21)
			{
				for (int i = length; i < newData.length; i += 2, j++)
				{
					swappedData[j] = newData[i];
				}
				for (int h = length + 1; h < newData.length; h += 2, j++) {
	           		swappedData[j] = newData[h];
				}
        	} else {
				for (int i = length + 1; i < newData.length; i += 2, j++)
				{
					swappedData[j] = newData[i];
                }
				for (int h = length; h < newData.length; h += 2, j++) {
	        		swappedData[j] = newData[h];
				}
        	}
        }
		newData = swappedData;
    }
	end = System.nanoTime();
	// Duration is logged in nanoseconds.
	Logger.log(LogLevel.DEBUG, "preProcessBuffer", "duration : " + (end-start));
	return newData;
}

 /**
  * Runs on the frame source's thread for every frame. After the rate checks it takes a free codec
  * input buffer, preprocesses the frame, copies it in (padded when required) and queues it with a
  * sync-relative timestamp.
  */
 @Override
	public final void onFrame(ByteBuffer buffer, int length, long timestamp)
	{
		 if (null == buffer) {
			 Logger.log(LogLevel.DEBUG, "onPreviewFrame", "Error - Received null buffer from camera - returning");
			 return;
		 }
		 // Counted before any drop decision, so dropped frames are included.
		 bytesReceived += length;
		//prevent camera callback while encoder is reconfiguring
		try {

			// If configLock is not free within 5 ms the frame is silently discarded; the finally
			// below always releases the lock once it is taken.
			if (this.configLock.tryLock(5, TimeUnit.MILLISECONDS)) {
				try {
					boolean dropFrame = false;
					int maxFPS = this.framerate;

					// Frame period in whole ms, e.g. 15 fps gives 66. A framerate of 0 throws here
					// and the frame is only logged.
					long timeNow = (1000 / maxFPS);


					// Outside VideoOnly mode, frames are dropped until the tracker runs and has a
					// nonzero sync time, and the first accepted frame marks video time once; in
					// VideoOnly mode every frame marks it.
					if(this.timestampTracker.getMode() != TrackMode.VideoOnly) {
						if (this.timestampTracker.isRunning()) {
							if (this.needsVideoMark) {
								this.needsVideoMark = false;
								this.timestampTracker.markVideoTime();
							}
						} else
							dropFrame = true;

						if (this.timestampTracker.getSyncTime() == 0)
							dropFrame = true;

					} else
						this.timestampTracker.markVideoTime();

					// Milliseconds since the sync time, minus the offset added by a codec rebuild.
					long currentTime = System.currentTimeMillis() - this.timestampTracker.getSyncTime() - this.timeOffset;

					if(this.dropCheckEnabled) {
						// limit video framerate

						if (!dropFrame) {
		                    //Send empty frames if application send duplicate frames
			                    Logger.log(LogLevel.DEBUG, "ABC", "Last : " + this.lastTime + " Current : " + currentTime + " Time per Frame : "
		                            + (1000.0 / this.framerate) + " with Framerate : " + maxFPS);
			                    // A clock that reads earlier than the last drop pulls that drop
			                    // time back.
			                    if (this.lastDropTime > currentTime ) {
			                        this.lastDropTime = currentTime;
			                    }
			                    // History entries later than lastTime are cleared so the windows
			                    // below cannot run from a newer time.
			                    if (prevTime > lastTime) {

				                    this.prevTime = 0;
				                }
				                if (prevPrevTime > lastTime) {
				                    this.prevPrevTime = 0;
				                }

				                // Drops a frame when the last three accepted frames all lie within
				                // one, two and three periods. Example at 66 ms: last 1000, prev
				                // 960, prevPrev 930 and now 1030 give 30, 70 and 100, all below
				                // 66, 132 and 198. A lastTime of 0 turns the check off.
				                if (0 < this.lastTime && this.lastTime <= currentTime && (currentTime - this.lastTime) < timeNow
				                        && (currentTime - this.prevTime ) < timeNow << 1
				                        && (currentTime - this.prevPrevTime ) < timeNow * 3) {

			                        //Time per frame is less than 1000/framerate => discard frame
		                        	Logger.log(LogLevel.DEBUG, "DROPFRAME", " " + (currentTime - this.lastTime));
			                        dropFrame = true;
				                }
			                	if (dropFrame) {
			                    	 this.lastDropTime = currentTime;
			                	}
	               		 }
	        		}


					// if our codec input buffer is not ready, we drop the frame
					if (!dropFrame) {

						// A timeout of 0 never blocks the callback; when no input buffer is free,
						// the frame is dropped.
						int inputBufferIndex = this.codec.dequeueInputBuffer(0);
						if (inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER || inputBufferIndex < 0) {
							dropFrame = true;
							Logger.log(LogLevel.DEBUG, "DROPFRAME", "Failed to get codec input buffer");
							this.lastDropTime = currentTime;
						}

						if (!dropFrame) {

							// The timing history advances only for frames that reach the codec.
							this.prevPrevTime = this.prevTime;
							this.prevTime = this.lastTime;
							this.lastTime = currentTime;

                            Logger.log(LogLevel.VERBOSE, this.getClass().getName(), "Camera Color: " + this.cameraColorFormat + ", Encoder Color: " + this.encoderColorFormat);

							boolean isYUV420NV21 = (this.versionInfo != null) ? (this.versionInfo.getValue() & 1) !=0 : false;

							// Works on the whole backing array rather than only length bytes; a
							// buffer without an accessible array throws, and the error is logged
							// by the catch below.
							byte[] yuv = preProcessBuffer(buffer.array(), aspectRatio, rotation, isYUV420NV21,encoderColorFormat);

							ByteBuffer inBuffer = inputBuffers[inputBufferIndex];
							inBuffer.clear();

							inBuffer.isDirect();
							Logger.log(LogLevel.VERBOSE, this.getClass().getName(), "Encoder Buffer Capacity: " + inBuffer.capacity());

							if (codecName.contains("OMX.qcom") && Build.VERSION.SDK_INT < 18) {
								inBuffer.capacity();
							}

							Logger.log(LogLevel.DEBUG, "preProcessBuffer", "buffer len :" + yuv.length);
							inBuffer.position(0);

							final boolean isYuv420PlanarCodecColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == this.encoderColorFormat    // 0x13
									|| MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar == this.encoderColorFormat;  // 0x14
							final boolean isYuv420SemiPlanarCodecColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == this.encoderColorFormat // 0x15
									|| MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar == this.encoderColorFormat // 0x27
									|| MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar == this.encoderColorFormat; // 2130706688

							boolean isPaddingRequired = (this.versionInfo != null) ?  (this.versionInfo.getValue() & 2) !=0 : false;

							boolean alreadyPut = false;

							if ((isYuv420SemiPlanarCodecColorFormat || isYuv420PlanarCodecColorFormat)
									&& isPaddingRequired) {

								// Each plane starts at a 2048 byte boundary. Example 640x360:
								// ySize 230400 gives yPadding 1024 and uStartPos 231424; uEndPos
								// 289024 gives uPadding 1792. The & 0x7FF turns a padding of 2048
								// into 0 when a plane already ends on a boundary.
								int ySize = width * height;
								int quarterSize = ySize / 4;
								int uvSize = quarterSize + quarterSize;

								// each plane starts at the next 2048 byte boundary
								int yPadding = 2048 - ySize % 2048 & 0x7FF;
								int uStartPos = ySize + yPadding;
								int uEndPos = uStartPos + quarterSize;
								int uPadding = 2048 - uEndPos % 2048 & 0x7FF;

								if (isYuv420PlanarCodecColorFormat) {
									// The check adds up to the end of the V plane; if the padded
									// layout does not fit, the frame falls back to the unpadded
									// copy below.
									if (yPadding + quarterSize + uPadding + quarterSize + ySize <= inBuffer.capacity()) {
										inBuffer.put(yuv, 0, ySize);
										inBuffer.position(uStartPos);
										inBuffer.put(yuv, ySize, quarterSize);
										inBuffer.position(uEndPos + uPadding);
										inBuffer.put(yuv, ySize + quarterSize, quarterSize);
										alreadyPut = true;
									}
								} else if (isYuv420SemiPlanarCodecColorFormat && yPadding + uvSize + ySize <= inBuffer.capacity()) {
									inBuffer.put(yuv, 0, ySize);
									inBuffer.position(uStartPos);
									inBuffer.put(yuv, ySize, uvSize);
									alreadyPut = true;
								}
							}

							// Unpadded contiguous copy; a frame larger than the buffer throws and
							// is logged by the catch below.
							if (!alreadyPut) {
								inBuffer.put(yuv);
			                }

			                if (firstBufferPending) {
								buffer.array();
								firstBufferPending = false;
			                }

							try {
								// The queued size is the write position, padding included; the
								// timestamp is read again here and converted from ms to
								// microseconds.
								this.codec.queueInputBuffer(inputBufferIndex, 0, inBuffer.position(), (System.currentTimeMillis()
										- this.timestampTracker.getSyncTime() - this.timeOffset)*1000, 0);
							} catch (IllegalStateException e) {
								// possible codec flush, drop frame
							}
						}
					}
				} catch (Exception e) {
					Logger.logWithThrowable(LogLevel.ERROR, "VIDEO", "ERROR", e);
				} finally {
					this.configLock.unlock();
				}
			} // if tryLock
		} catch(Exception e) {
			Logger.logWithThrowable(LogLevel.ERROR, "VIDEO", "ERROR", e);
		} // catch configLock timeout
		
	} // onPreviewFrame

	/**
	 * Centre-crops rows cropY to inputHeight-cropY and columns cropX to inputWidth-cropX. Example:
	 * 640x480 input with 480x480 output gives cropX 80, cropY 0, and 480 bytes copied per row
	 * starting at column 80.
	 */
	private byte[] crop(byte[] yuv) {
		Logger.log(LogLevel.DEBUG, "VideoEncoder",
				"Crop : encoderRes = " + this.width + "x" + this.height);
		Logger.log(LogLevel.DEBUG, "VideoEncoder",
				"Crop : currentRes = " + this.inputWidth + "x" + this.inputHeight);

		byte[] newData = new byte[height*width/2*3];
		int ct = inputWidth*inputHeight;
		// chroma is written after the cropped luma plane
		int uvPos = height * width;
		int pos = 0;
		try {
			for (int j=cropY;j<inputHeight-cropY; j += 1)  {
				for (int i=cropX;i<inputWidth-cropX; i++)  {
					newData[pos++] = yuv[inputWidth * j + i];
				}
				// Each even luma row also copies the chroma row j/2 over the same column range,
				// which keeps chroma pairs together when cropX is even.
				if (j%2==0) {
					for (int i=cropX;i<inputWidth-cropX; i++)  {
						newData[uvPos++] = yuv[j/2*inputWidth+ct+i];
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.log(Logger.LogLevel.ERROR, ex.getClass().toString(), ex.getMessage());
			ex.printStackTrace();
		}
        return newData;
	}
	
	/**
	 * Sets the output size from the request, snapped for the aspect ratio and current rotation,
	 * then derives crop margins from the input size; call it after setRotation and
	 * setInputResolution so the margins match.
	 */
	public final Resolution adjustResolution(int width, int height) {

		// assign current values to class fields
		this.width = width;

		this.height = height;
		int modulo;
	    if (aspectRatio.matches(AspectRatio.RATIO_1_1) ) {
            // 1:1 uses the shorter side, with height on 8 and width on 16. Example: 650x500 gives
            // 496x496.
            int min = Math.min(this.height,this.width);
            this.height = (min/8) << 3;
			this.width = (min/16) << 4 ;

        }
        else if (this.rotation == 90 || this.rotation == 270)
		        {
		        	if (aspectRatio.matches(AspectRatio.RATIO_KEEP_INPUT)) {
		        		// Portrait keep-input swaps the input dimensions, e.g. 640x480 becomes
		        		// 480x640 with no crop.
		        		this.width = inputHeight;
		        		this.height = inputWidth;
		        	}
		        	else if ( aspectRatio.matches(AspectRatio.RATIO_4_3)) {
				    // Portrait 4:3 takes the width from the height on 16 and the height as 3/4 of
				    // it on 8; e.g. height 480 gives 480x360.
				    this.width = (this.height/16) << 4;
	                    this.height = ((this.width/4)*3);
	                    this.height = (this.height/8) << 3;
		            }
		        	else if ( aspectRatio.matches(AspectRatio.RATIO_16_9)) {
	                    // Example: height 720 gives width 720, then height 405, snapped to 400.
	                    this.width = (this.height/16) << 4 ;
	                    this.height = ((this.width/16)*9);
	                    this.height = (this.height/8) << 3;
		            }
		            else if ( aspectRatio.matches(AspectRatio.RATIO_9_16)){
	                    // Example: width 720 gives height 720, then width 405, snapped to 400.
	                    this.height = (this.width/8) << 3;
	                    this.width = (this.height/16)* 9 ;
	                    this.width = (this.width/16) << 4 ;
				    }
		            else if ( aspectRatio.matches(AspectRatio.RATIO_3_4)) {
	                    // Example: height 480 gives width 480 and height 640.
	                    modulo = this.height;
		                this.width = (modulo/16) << 4;
	                    this.height = ((modulo /3)<<2) ;
	                    this.height = (this.height/8) << 3;
		            }
		        }

        else if (rotation == 0 || rotation == 180)
		{
			if (aspectRatio.matches(AspectRatio.RATIO_16_9)) {
                // Landscape 16:9 takes its height from alignedHeight and the width back from it;
                // e.g. 640x480 gives height 360 and width 640.
                this.height = alignedHeight(this.width,this.height);
				this.width = (this.height/9) << 4 ;
				this.width = (this.width/16) << 4;
	        }
	        else if (aspectRatio.matches(AspectRatio.RATIO_9_16)){
					// Example: height 480 gives width 270, snapped to 256.
					this.height = (this.height/8) << 3;
        			this.width = (this.height/16)* 9 ;
					this.width = (this.width/16) << 4 ;
                }
                // This check is a separate if after the 16:9/9:16 chain. It starts from the input
                // height and clamps to the input width; e.g. a 1280x720 input gives 960x720, but
                // an 800 pixel input width gives 800x600.
                if ( aspectRatio.matches(AspectRatio.RATIO_4_3)) {
					this.height = inputHeight;
		        	this.width = (this.height/3)<<2 ;
                    this.width = (this.width/16) << 4 ;
                    if (this.width > this.inputWidth) {
                        this.width = this.inputWidth;
		        		this.height = ((this.width/4)*3);
		        		this.height = (this.height/8) << 3;
				    }
				}
	            else if ( this.aspectRatio.matches(AspectRatio.RATIO_3_4)) {
                    // Example: height 480 gives width 360, snapped to 352.
                    this.height = (this.height/8) << 3;
		            this.width = (this.height/4) * 3 ;
		            this.width = (this.width/16) << 4 ;
		        }

		}


		// consider rotation before adjusting cropping X/Y
		if (rotation == 90 || rotation == 270) {
			// When rotated, the output width runs along the input's rows, so cropY comes from the
			// width and cropX from the height.
			this.cropY = (inputHeight - this.width) / 2;
			this.cropX = (inputWidth - this.height) / 2;

		} else if (rotation == 0 || rotation == 180) {
			// Example: a 640x480 input encoded at 640x360 gives cropY 60 and cropX 0.
			this.cropY = (inputHeight - this.height) / 2;
			this.cropX = (inputWidth - this.width) / 2;

		}

		return new Resolution(this.width, this.height);
	} // adjustResolution

	/**
	 * Drains the encoder on its own thread: each pass waits briefly for encodeLock, dequeues one
	 * output buffer and forwards its bytes to the stream.
	 */
	final class OutputTask implements Runnable {
		private VideoEncoder2 encoder = VideoEncoder2.this;
		/**
		 * Set by stop() and cleared by start(); the run loop checks it once per pass.
		 */
		private boolean stopped = false;

		private OutputTask() {}

		public final void stop() {
			this.stopped = true;
		}

		public final void start() {
			this.stopped = false;
		}

		@Override
		public final void run() {
			// A fresh BufferInfo each pass holds the offset, size and time of the buffer being
			// dequeued.
			while (!this.stopped) {
				boolean notEligible = false;
				int index = -1;
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

				if (encoder.reconfiguring) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				try {
					// A timed try means stop and applyBitrate, which hold the lock, only delay
					// this loop, and it gets back to the stopped check within 5 ms.
					if(encoder.encodeLock.tryLock(5, TimeUnit.MILLISECONDS)) {
						try {
							try {
								// Waits up to 5000 us (5 ms) for output while holding the lock. A
								// codec that is stopped or released throws, and the pass is
								// skipped.
								index = encoder.codec.dequeueOutputBuffer(bufferInfo, 5000);
							} catch (IllegalStateException e) {
								notEligible = true;
							}

							if (!notEligible) {
								if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
									notEligible = true;
								} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
									// The old array no longer matches the codec's indices, so it
									// is replaced before any later buffer is read.
									encoder.outputBuffers = encoder.codec.getOutputBuffers();
									notEligible = true;
									Logger.log(Logger.LogLevel.INFO, "VideoEncoder", "INFO_OUTPUT_BUFFERS_CHANGED");
								} else if (index  == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
									// The new output format is only logged.
									MediaFormat format = encoder.codec.getOutputFormat();

									notEligible = true;
									Logger.log(Logger.LogLevel.INFO, "VideoEncoder", "INFO_OUTPUT_FORMAT_CHANGED:  " + format.toString());
								} else if (index < 0) {
									notEligible = true;
									Logger.log(Logger.LogLevel.INFO, "VideoEncoder", "Unexpected value for output buffer index.");
								}

							}

							if (!notEligible) {
								ByteBuffer encodedData = encoder.outputBuffers[index];
								encodedData.position(bufferInfo.offset);

								if (bufferInfo.size > 0) {
									byte[] byteArray = new byte[bufferInfo.size];
									encodedData.get(byteArray, 0, bufferInfo.size);

									// Microseconds become ms, and the rebuild offset is added back
									// so the stream timeline continues across codec restarts.
									long time = ((bufferInfo.presentationTimeUs / 1000 ) + encoder.timeOffset);
									encoder.bytesSent += byteArray.length;
									encoder.rtmpStream.PutVideo(byteArray, byteArray.length, time, encoder.configFlag ? 1 : 0, encoder.keyFrameFlag ? 1 : 0);
								} else {
									// normally shouldn't get here
									Logger.log(Logger.LogLevel.ERROR, "VideoEncoder", "Unexpected value for BufferInfo offset/size. Skipping buffer.");
								}

								encodedData.clear();
								// Every dequeued buffer goes back to the codec, even a zero-size
								// one, so the encoder does not run out of output buffers.
								encoder.codec.releaseOutputBuffer(index, false);
							} // if
						}
						finally
						{
							encoder.encodeLock.unlock();
						}
					}
				} catch (Exception e) {
					// Any exception is logged and the loop keeps running until stopped.
					Logger.log(Logger.LogLevel.ERROR, "VideoEncoder", "Caught exception during encoded frame output.");
					e.printStackTrace();
				}
			} // while not stopped
		} // run
	} // class

	/**
	 * Takes effect on the next frame in preProcessBuffer; adjustResolution also reads it, so it
	 * must run after this for the size and crop to match.
	 */
	public final void setRotation(Rotation streamRotation) {
		Logger.log(LogLevel.INFO, VideoEncoder2.class.getName(), "streamRotation - degrees = " + streamRotation.getDegrees());
		
		this.rotation = streamRotation.getDegrees();
	}
	
	/**
	 * The value goes out with every encoded buffer until changed.
	 */
	public final void setConfigFlag(Boolean v) {
		this.configFlag = v;
	}
	
}
