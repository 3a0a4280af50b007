package net.lanvarel.nanoStream.streamer;

/**
 * Checked, so callers must catch or declare it.
 */
public class NanostreamException extends Exception {
    /**
     * Creates an exception with the given error code and message.
     * @param code     Error - Constant.
     * @param message  Error - Description.
     */

    public NanostreamException(int code, String message) {
        super(message);
        // A null message is stored as an empty string, so toString never returns null. getMessage
        // still returns the value passed to super.
        if (message != null)
            this.message = message;
        else
            this.message = "";
        this.code = code;
    }

    /**
     * Get Code of the Error.
     * @return Code of Error.
     */
    public int getCode() {
        return code;
    }

    /**
     * Get Error Message as String.
     * @return Error Message.
     */
    @Override
    public String toString() {
        return this.message;
    }

    private int code;            ///< Error - Code
    private String message;      ///< Error - Message

    private NanostreamException() {
    }
}
