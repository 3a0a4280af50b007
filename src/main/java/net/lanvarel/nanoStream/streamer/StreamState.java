package net.lanvarel.nanoStream.streamer;

public enum StreamState {
    CREATED(0),       ///< State of Stream
    INITIALIZED(1),   ///< State of Stream
    RUNNING(2),       ///< State of Stream
    STOPPED(3),       ///< State of Stream
    VOID(4);          ///< State of Stream

    private int c;

    StreamState(int c) {
        this.c = c;
    }

    @Override
    public final String toString() {
        // Labels follow the explicit code, not the constant name; an unlisted code prints UNKNOWN.
        switch(c) {
            case 0: return "CREATED";
            case 1: return "INITIALIZED";
            case 2: return "RUNNING";
            case 3: return "STOPPED";
            case 4: return "VOID";
            default: return "UNKNOWN";
        }
    }
}
