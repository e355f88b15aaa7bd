// Stand-in for Universal Image Loader (com.nostra13.universalimageloader), written from the app's calls.
package com.nostra13.universalimageloader.core.assist;

/**
 * Why a picture could not be shown: the kind of failure and the exception behind it.
 */
public class FailReason {

    public enum FailType {
        /** The picture could not be read from its URL. */
        IO_ERROR,
        /** What was read is not a picture BitmapFactory can decode. */
        DECODING_ERROR,
        OUT_OF_MEMORY,
        UNKNOWN
    }

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }
}
