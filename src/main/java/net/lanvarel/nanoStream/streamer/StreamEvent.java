package net.lanvarel.nanoStream.streamer;

/**
 * Wrapper object that contains data indicating some form of state or statistics-data provided
 * by a streamer.
 *
 */
public class StreamEvent {

    /**
     * Object type of the event
     */
    private int type;

    /**
     * Status of the event
     */
    private int status;

    /**
     * Media timestamp
     */
    private long timestamp;

    /**
     * Total number of bytes sent
     */
    private long bytesSent;

    /**
     * Total number of bytes received
     */
    private long bytesReceived;

    /**
     * Constructor
     *
     * @param type The type of the event: 0 = event, 1 = RTMP
     * statistics, 2 = quality statistics,
     * 3 = error.
     * @param status Status code of the event, e.g. 0 =
     * stream started, 1 = stream stopped.
     */
    public StreamEvent(int type, int status) {
        // Timestamp and byte counters start at 0 for plain status events.
        this(type, status, 0, 0, 0, 0);
    }

    /**
     * Constructor
     *
     * @param type The type of the event: 0 = event, 1 = RTMP
     * statistics, 2 = quality statistics,
     * 3 = error.
     * @param status Status code of the event, e.g. 0 =
     * stream started, 1 = stream stopped.
     * @param timestamp Media timestamp
     * @param bytesSent Total number of bytes sent
     * @param bytesReceived Total number of bytes received 
     * @param spare Spare long value.
     */
    public StreamEvent(int type, int status, long timestamp, long bytesSent, long bytesReceived, long spare) {
        // Fields are set only in the constructor and the class has no setters, so an event does
        // not change after creation.
        this.type = type;
        this.status = status;
        this.timestamp = timestamp;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
    }

    /**
     * Get status of the event
     *
     * <ul>
     * <li><b>0:</b> Stream Started</li>
     * <li><b>1:</b> Stream Stopped</li>
     * <li><b>2:</b> Stream Error Connect</li>
     * <li><b>3:</b> Stream Error</li>
     * <li><b>4:</b> Stream buffering</li>
     * <li><b>5:</b> Stream completed</li>
     * <li><b>6:</b> Stream not found</li>
     * <li><b>7:</b> Video format available</li>
     * <li><b>8:</b> Audio format available</li>
     * <li><b>9:</b> Stream seeking</li>
     * <li><b>10:</b> Stream paused</li>
     * <li><b>11:</b>Stream Stopping</li>
     * <li><b>12:</b>Receive Timeout Disconnect</li>
     * </ul> 
     *
     *
     * @return The event status.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Get metadata of the event.
     *
     * @return Description of the event.
     */
    public String getDescription() {
        String description;

        // The type is checked first. status is interpreted only for type 0 (event codes) and type
        // 3 (error codes).
        if (0 == type) {
            // Codes 0 to 12 must stay in line with the list in getStatus. Any other code gives
            // "Unknown Event Status".
            switch (status) {
                case 0:
                description = "Stream Started";
                break;
                case 1:
                    description = "Stream Stopped";
                    break;
                case 2:
                    description = "Stream Error Connect";
                    break;
                case 3:
                    description = "Stream Error";
                    break;
                case 4:
                    description = "Stream buffering";
                    break;
                case 5:
                    description = "Stream completed";
                    break;
                case 6:
                    description = "Stream not found";
                    break;
                case 7:
                    description = "Video format available";
                    break;
                case 8:
                    description = "Audio format available";
                    break;
                case 9:
                    description = "Stream seeking";
                    break;
                case 10:
                    description = "Stream paused";
                    break;
                case 11:
                    description = "Stream Stopping";
                    break;
                case 12:
                    description = "Receive Timeout Disconnect";
                    break;
                default:
                    description = "Unknown Event Status";
                    break;
            }
        } else if (1 == type) {
            // Statistics events have a fixed description. Their data is in bytesSent and
            // bytesReceived.
            description = "RTMP Statistics";
        } else if (2 == type) {
            description = "Quality Statistics";
        } else if (3 == type) {
            // For error events, status holds an error code, and ErrorMessages turns it into the
            // text.
            description = ErrorMessages.describeError(status);
        } else {
            // Any type outside 0 to 3, including negative values, ends here.
            description = "Unknown Event Type";
        }

        return description;
    }

    /**
     * Get timestamp of the event.
     * 
     * @return Timestamp of the event.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Get amount of bytes sent by the stream.
     * 
     * @return Amount of bytes sent by the stream.
     */
    public long getBytesSent() {
        return bytesSent;
    }

    /**
     * Get amount of bytes received by the stream. 
     *
     * @return Amount of bytes received by the stream. 
     */
    public long getBytesReceived() {
        return bytesReceived;
    }

    /**
     * Get type of the event.
     *
     * @return Event type, one of the following:
     *
     * <ul>
     * <li>EVENT_OBJECT = 0: Event object: status describes type of
     *     notification</li>
     * <li>RTMP_OBJECT = 1: RTMP Statistics: bytesSent, bytesRecvd say
     *     something about traffic on the session.</li>
     * <li>QSTATS_OBJECT = 2: Quality Statistics</li>
     * <li>ERROR_OBJECT = 3: Some internal error occurred; status denotes
     *     the error</li>
     * </ul> 
     *
     */
    public int getType() {
        return type;
    }
}
