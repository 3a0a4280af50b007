package net.lanvarel.nanoStream.streamer;

import java.nio.ByteBuffer;

/**
 * Holds only the nested callback interfaces and declares no members of its own.
 */
public abstract class StreamCallbacks {

   /**
    * Callback class for sending one sample.
    *
    */
   public interface FrameCallback {
       /**
        * Sends specified sample parameters to the stream.
        *
        * @param data Sample data buffer.
        * @param size Size of sample data.
        * @param duration Duration of sample.
        */
       void onFrame(ByteBuffer data, int size, long duration);
   }

   /**
    * Callback class for (double) value updates.
    */
   public interface ValueCallback {
       /**
        * Receives each new value as it is updated.
        */
       void onValue(double newValue);
   }

}
