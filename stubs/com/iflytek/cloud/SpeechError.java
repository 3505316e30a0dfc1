package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK's SpeechError: an error code with its description, handed to
 * the listeners' onError / onCompleted callbacks.
 */
public class SpeechError extends Exception {

    private static final long serialVersionUID = 1L;

    /** The text given to evaluate holds nothing to read. */
    public static final int ERROR_EMPTY_TEXT = 10109;
    /** The stand-in has no synthesis engine, so no audio file can be written. */
    public static final int ERROR_ENGINE_NOT_AVAILABLE = 21001;

    private final int mErrorCode;
    private final String mDescription;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
        mDescription = description;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mDescription;
    }
}
