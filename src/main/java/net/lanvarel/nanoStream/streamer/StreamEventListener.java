package net.lanvarel.nanoStream.streamer;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface StreamEventListener {

    /**
     * Interface for receiving events from nanoStream.
     *
     * @param streamEvent Event object describing an event of the streamer.
     */
    public void onStreamEvent(final StreamEvent streamEvent);
}
