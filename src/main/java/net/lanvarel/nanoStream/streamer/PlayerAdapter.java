package net.lanvarel.nanoStream.streamer;

/**
 * Event hooks default to doing nothing, so subclasses override only the events they handle. The
 * class stays abstract because the VideoEncoder methods are unimplemented.
 */
abstract public class PlayerAdapter extends VideoEncoder {

    /**
     * Signals a change in integer state to the player.
     *
     * @param newValue State associated to the event.
     */
    public void onIntEvent(int newValue) {
        return;
    }

    /**
     * Signals a change in boolean state to the player.
     *
     * @param newValue State associated to the event.
     */
    public void onBoolEvent(boolean newValue) {
        return;
    }
}
