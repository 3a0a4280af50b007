package net.lanvarel.nanoStream.streamer;

/**
 * Unchecked, so callers are not forced to catch it.
 */
public class CameraAlreadyInUseException extends RuntimeException {

    /**
     * Leaves message and cause null.
     */
    public CameraAlreadyInUseException()
    {
    }

    /**
     * Thrown when the camera is already in use.
     * @param message  Error - Description.
     * @param cause    Underlying cause.
     */
    public CameraAlreadyInUseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Thrown when the camera is already in use.
     * @param message  Error - Description.
     */
    public CameraAlreadyInUseException(String message) {
        super(message);
    }

    /**
     * Thrown when the camera is already in use.
     * @param cause    Underlying cause.
     */
    public CameraAlreadyInUseException(Throwable cause) {
        super(cause);
    }
}
