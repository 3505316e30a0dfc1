package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK's EvaluatorResult: the text of one evaluation result (the
 * ISE XML the app's XmlResultParser reads).
 */
public class EvaluatorResult {

    private final String mResultString;

    public EvaluatorResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
