package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing). There is no Alipay here and nothing is ever
 * paid: pay() checks no key or signature and always answers the SDK's result string for a
 * payment the user left unpaid, resultStatus 6001 ("用户中途取消"), in the SDK's form
 * resultStatus={...};memo={...};result={...}, which the app's PayResult reads as not paid.
 */
public class PayTask {

    /** Alipay's status for a payment cancelled by the user: not paid. */
    public static final String STATUS_CANCELLED = "6001";

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    public synchronized String pay(String orderInfo) {
        return "resultStatus={" + STATUS_CANCELLED + "};memo={用户中途取消};result={}";
    }
}
