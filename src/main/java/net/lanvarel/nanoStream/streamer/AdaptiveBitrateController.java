package net.lanvarel.nanoStream.streamer;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A buffer-based adaptive bitrate controller.
 */
public class AdaptiveBitrateController {
    private AdaptiveConfig config;
    private double avgBuffer;
    private double avgFrameSize;
    private int frameCount;
    private int currentBitrate;
    private int initialBitrate;
    private int baseLatency;
    private double bufferDelta;
    private int sampleCount;
    private int desiredFramerate;

    private long totalBytes;
    private int peakBitrate;

    /**
     * Set only by the decrease path of adjustBitrate.
     */
    private boolean bitrateCapped;

    /**
     * Constructor of the AdaptiveBitrateController class
     * @params see configure() method
     */
    public AdaptiveBitrateController(AdaptiveConfig config, int initialBitrate, int baseFrameSize, int desiredFramerate) {
        configure(config, initialBitrate, baseFrameSize, desiredFramerate);
    }

    /**
     * Resets adaptive bitrate controller with the given configuration.
     * @params see configure() method
     */
    public void reset(AdaptiveConfig config) {
        // Keeps initialBitrate, baseLatency and desiredFramerate, which only configure changes.
        // Current and peak bitrate return to initialBitrate.
        this.config = config;
        this.frameCount = 0;
        this.avgBuffer = 0;
        this.avgFrameSize = 0;
        this.peakBitrate = this.initialBitrate;
        this.currentBitrate = this.initialBitrate;
        this.totalBytes = 0;
        this.sampleCount = 0;
        this.bitrateCapped = false;
        this.bufferDelta = 0;
    }

    /**
     * Analyzes the buffer based on the timestamps and size of the received samples, and calculates
     * a new bitrate value.
     * A buffer ratio of 0.075 is targeted.
     * @params StreamEvent instance with bytesReceived, timestamp, and bytesSent values
     * @return new bitrate value, or 0 if no change detected
     */
    public int adjustBitrate(StreamEvent event) {
        // Cleared before any early return, so isBitrateCapped describes only the latest call.
        bitrateCapped = false;

        double bufferPercentageTarget = 0.075;

        double beta = 0.125; // 0 .. 1, assign weight to previous value and new value
        int newBitrate = 0;

        bufferDelta = 0.0;
        if (null == config || null == event)
            return 0;

        // only data-received events with an OK status are analyzed
        if (1 != event.getType() || 0 != event.getStatus())
            return 0;


        // DISABLED or a null adapter skips analysis and returns 0.
        if (config.getAdapter() == AdaptiveConfig.BitrateAdaptationMode.QUALITY_DEGRADE
                || config.getAdapter() == AdaptiveConfig.BitrateAdaptationMode.QUALITY_DEGRADE_AND_FRAME_DROP
                || config.getAdapter() == AdaptiveConfig.BitrateAdaptationMode.FRAME_DROP) {
            long bytesReceived = event.getBytesReceived();
            long timestamp = event.getTimestamp();
            long bytesSent = event.getBytesSent();


                  // frameCount cycles 1 to 5, so a scheduled adjustment happens on every fifth
                  // accepted sample.
                  if (frameCount == 5) {
                      frameCount = 0;
                  }
                  frameCount++;


                  // Timestamps below 1 give a fill rate of 0 instead of dividing by zero.
                  double fillRate = timestamp < 1 ? 0 : bytesSent / (double) timestamp;
                  // The delta is taken before the average moves, so it is the raw jump of this
                  // sample. With beta 0.125, average 0 and fill 0.08, avgBuffer becomes 0.01.
                  bufferDelta = fillRate - avgBuffer;
                  avgBuffer += beta * bufferDelta;
                  avgFrameSize += beta * ((double)bytesReceived - avgFrameSize);

                  totalBytes+=bytesReceived;

                  sampleCount++;

                  // average frame size above the base frame size, not below zero
                  double sampleBitrate = avgFrameSize - baseLatency;
                  if (sampleBitrate < 0) {
                      sampleBitrate = 0;
                  }
                  // A fill-rate jump above 0.2 forces an adjustment between the scheduled ones.
                  if ( frameCount == 5 || bufferDelta > 0.2) {
                      int previousBitrate = currentBitrate;

                      // Increase only while the buffer is low and steady and below the maximum. An
                      // average between 0.05 and 0.1 changes nothing and returns 0.
                      if ((avgBuffer < 0.05) && currentBitrate < config.getMaxBitrate() && (bufferDelta < 0.05)) {
                          // Example: avgBuffer 0.025 at 1,000,000 bps allows up to 50,000 bps
                          // more.
                          int maxIncrease = (int) ((bufferPercentageTarget - avgBuffer) * currentBitrate);

                          if (sampleBitrate > peakBitrate) {
                              peakBitrate = (int)sampleBitrate;
                          }
                          double usefulScaleTemp = (double)(currentBitrate) / (double)(peakBitrate);

                          // Above the peak, the ratio to the tenth power damps the step. At 1.1
                          // times peak this is about 2.59, so the step shrinks to about 39%. At or
                          // below the peak there is no damping.
                          double usefulScale = Math.pow(usefulScaleTemp, 10);
                          if(usefulScale < 1){
                              usefulScale = 1;
                          } else {
                              usefulScale = 1 /  usefulScale;
                          }

                          if (maxIncrease >= 50) {
                              maxIncrease = (int)((double)(maxIncrease) * usefulScale);
                          }


                          newBitrate = currentBitrate + maxIncrease;

                          if (newBitrate > config.getMaxBitrate()) {
                              newBitrate = config.getMaxBitrate();
                          }

                          currentBitrate = newBitrate;
                      } else if (avgBuffer > 0.1) {
                          // Cuts in proportion to the excess over the 0.075 target: avgBuffer 0.2
                          // at 1,000,000 bps gives 875,000.
                          newBitrate = (int)(currentBitrate - currentBitrate * ((avgBuffer - bufferPercentageTarget) ));

                          if (sampleBitrate > peakBitrate) {
                              peakBitrate = (int) sampleBitrate;
                          } else if (peakBitrate == initialBitrate && sampleBitrate < initialBitrate) {
                              peakBitrate = (int) sampleBitrate;
                          }

                          // A result above the measured sample rate is pulled halfway toward it,
                          // e.g. 875,000 and 600,000 give 737,500.
                          if(newBitrate > sampleBitrate) {
                              newBitrate = (int)((newBitrate + sampleBitrate) / 2);
                          }

                          if (newBitrate < config.getMinBitrate()) {
                              newBitrate = config.getMinBitrate();
                          }

                          currentBitrate = newBitrate;
                          Logger.log(Logger.LogLevel.DEBUG, "ABCBITRATE", "2 : " + currentBitrate);
                          // Flags a cut to below thresholdPercent of the previous rate, unless the
                          // result is at the minimum. With threshold 50, a cut from 1,000,000 to
                          // 400,000 gives 40 and sets the flag.
                          if (currentBitrate > config.getMinBitrate() && (int) (currentBitrate * 100.0 / previousBitrate) < config.getThresholdPercent()) {
                              bitrateCapped = true;
                          }
                      }

                      // Appends a line to adaptiveBitrate.log in the configured folder when log
                      // flags are set. Write errors are printed and do not change the returned
                      // bitrate.
                      if (NanoStreamer.getLogSettings() != null && NanoStreamer.getLogSettings().getFlags() > 0) {
                          String fileName = NanoStreamer.getLogSettings().getFolder() + "/adaptiveBitrate.log";

                          Writer writer = null;

                          try {
                              writer = new BufferedWriter(new OutputStreamWriter(
                                      new FileOutputStream(fileName, true), "utf-8"));
                              writer.write("avgbuf: " + String.format("%.2f", 100 * avgBuffer)
                                      + ", samplbuf: " + String.format("%.2f", (double) bytesSent / timestamp * 100)
                                      + ", bitrate: " + previousBitrate
                                      + ", new bitrate: " + initialBitrate + "\n");

                          } catch (IOException ex) {
                              ex.printStackTrace();
                          } finally {
                              try {
                                  writer.close();
                              } catch (Exception ex) {
                              }
                          }
                      }
                  }

        }

        return newBitrate;
    }

    /**
     * Adjusts configuration of the bitrate adaptation algorithm to given configuration.
     * @param config                 configuration of adaptation parameters and behavior
     * @param initialBitrate         initial bitrate value, typically the current given bitrate setting
     * @param baseFrameSize          base frame size, subtracted from the average frame size.
     * @param desiredFramerate       desired frame rate.
     */
    public void configure(AdaptiveConfig config, int initialBitrate, int baseFrameSize, int desiredFramerate) {
        // baseFrameSize is stored as baseLatency and subtracted from the average frame size.
        this.config = config;
        this.frameCount = 0;
        this.avgBuffer = 0;
        this.avgFrameSize = 0;
        this.peakBitrate = initialBitrate;
        this.currentBitrate = initialBitrate;
        this.initialBitrate = initialBitrate;
        this.baseLatency = baseFrameSize;
        this.totalBytes = 0;
        this.sampleCount = 0;
        this.bitrateCapped = false;
        this.bufferDelta = 0;
        this.desiredFramerate = desiredFramerate;
    }

    /**
     * Was the bitrate reduced below the threshold percentage during the last adjustment?
     */
    public boolean isBitrateCapped() {
        return bitrateCapped;
    }

    /**
     * Get audio bitrate to be used for the given stream event.
     * A higher audio bitrate is returned when at least 300000 bytes were received.
     * @param event StreamEvent instance with bytesReceived value
     * @return audio bitrate value, or 0 if no change should be applied
     */
    public int getAudioBitrate(StreamEvent event) {
        if (config == null || event == null) {
            return 0;
        }
        if (event.getType() != 1 || event.getStatus() != 0)
            return 0;

        // if adapter is not enabled
        if (config.getAdapter() != AdaptiveConfig.BitrateAdaptationMode.QUALITY_DEGRADE
                && config.getAdapter() != AdaptiveConfig.BitrateAdaptationMode.QUALITY_DEGRADE_AND_FRAME_DROP
                && config.getAdapter() != AdaptiveConfig.BitrateAdaptationMode.FRAME_DROP) {
            return 0;
        }

        // The threshold applies to bytesReceived of this single event.
        if (event.getBytesReceived() < 300000L) {
            // 32 kbps below 300000 received bytes
           return 32000;
        }
        // 64 kbps otherwise
        return 64000;
    }

    /**
     * Get recommended frame rate for the given bitrate.
     * @param bitrate bitrate value for which to check if frame reduction is recommended
     * @return recommended frame rate, or 0 if no change should be applied
     */
    public int getRecommendedFramerate(int bitrate) {
        if (bitrate <= 0 || initialBitrate <= 0 || desiredFramerate <= 0) {
            return 0;
        }

        // Bitrates at or above the smaller of initialBitrate and 500,000 keep the desired rate.
        int lowerLimit = Math.min(initialBitrate, 500000);

        if (bitrate >= lowerLimit) {
            return desiredFramerate;
        }

        // The frame rate scales linearly: 250,000 bps against a 500,000 limit at 30 fps gives 15.
        int recommendedFramerate = bitrate * desiredFramerate / lowerLimit;
        // A result one below the desired rate snaps back to it, e.g. 29 of 30.
        if (1 == desiredFramerate - recommendedFramerate) {
            recommendedFramerate = desiredFramerate;
        }
        if (5 > recommendedFramerate) { // minimum framerate
            recommendedFramerate = 5;
        } else if (recommendedFramerate > desiredFramerate) { // limit to original setting
            recommendedFramerate = desiredFramerate;
        }




        // Logs the result to the same adaptiveBitrate.log when log flags are set.
        if (NanoStreamer.getLogSettings() != null && NanoStreamer.getLogSettings().getFlags() > 0) {
            String fileName = NanoStreamer.getLogSettings().getFolder() + "/adaptiveBitrate.log";

            Writer writer = null;

            try {
                writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(fileName, true), "utf-8"));
                writer.write("recommendedFramerate: " + recommendedFramerate
                        + ", desiredFramerate: " + desiredFramerate + "\n");

            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    writer.close();
                } catch (Exception ex) {
                }
            }
        }

        return recommendedFramerate;
    }
}
