/*
 * Starts a WeChat Pay payment and reports its result to the server. pay runs a background task
 * that asks AiPayImpl to create an order from price, trade number, subject and body. On a "200"
 * reply it turns the returned message into a PayReq, puts it in an Intent bundle under
 * EXTRA_STREAM, and starts WXPayEntryActivity for a result with REQUEST_WE_PAY. The static orderId
 * and tradeNo keep the last payment's prepay id and trade number, and a later pay call replaces
 * them. createResult reads both into a JSON string, and notify sends a result to the server on its
 * own task.
 */
package cn.com.belterix.pay.wepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.wxapi.WXPayEntryActivity;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.pay.api.AiPayImpl;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Description：微信支付工具类<br>
 */
public class WePayUtils {
    /**
     * Key under which createResult stores the boolean payment state.
     */
    public static final String PAY_STATE     = "payState";
    public static final String FLAG_SUCCESS  = "SUCCESS";
    public static final String FLAG_FAIL     = "FAIL";
    /**
     * Request code given to startActivityForResult; the caller's onActivityResult must match on it
     * to recognise the payment screen's reply.
     */
    public static final int    REQUEST_WE_PAY = 9999;
    /**支付返回的id*/
    public static String orderId;
    /**
     * Set on the worker thread before the order request is made, so it holds the new trade number
     * even when that request fails.
     */
    public static String tradeNo;

    /**
     * No fragment is given, so the payment screen's result goes to the activity's
     * onActivityResult.
     */
    public static void pay(Activity act, String price, String tradeNo, String subject, String body) {
        AsyncPayTask mPayTask = new AsyncPayTask(act, null);
        mPayTask.execute(price, tradeNo, subject, body);
    }

    /** As pay(Activity, ...), the payment screen's result going to the fragment's onActivityResult. */
    public static void pay(Fragment fragment, String price, String tradeNo, String subject, String body) {
        AsyncPayTask mPayTask = new AsyncPayTask(fragment.getActivity(), fragment);
        mPayTask.execute(price, tradeNo, subject, body);
    }

    /**
     * 用于返回
     * payId 支付Id
     * tradeNo 交易号
     * payState 支付状态
     */
    public static String createResult(boolean payState) {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so payId and tradeNo are missing until a
            // payment has set them; after one, createResult(true) gives an object with payId,
            // tradeNo and payState true.
            jsonObject.put("payId", orderId);
            jsonObject.put("tradeNo", tradeNo);
            jsonObject.put(PAY_STATE, payState);
        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static void notify(String tradeNo, String body, String result_code, String transaction_id) {
        NotifyTask notifyTask = new NotifyTask();
        // Arguments go to wxNotify by position: tradeNo, body, result_code, transaction_id.
        notifyTask.execute(tradeNo, body, result_code, transaction_id);
    }

    private static class NotifyTask extends BaseTask<String, Void> {
        @Override
        protected Void doInBackground(String... params) {
            AiPayImpl service = new AiPayImpl();
            try {
                service.wxNotify(params[0], params[1], params[2], params[3]);
            } catch (HttpException e) {
                // The failure is only printed, and nothing is retried or sent back to the caller.
                e.printStackTrace();
            }
            return null;
        }
    }

    private static class AsyncPayTask extends BaseTask<String, PayBean> {
        /**
         * Weak references keep a pending task from holding the screen in memory; once the activity
         * is collected, the task skips its work.
         */
        WeakReference<Activity> actRef;
        WeakReference<Fragment> fragmentRef;

        private AsyncPayTask(Activity act, Fragment fragment) {
            actRef = new WeakReference<>(act);
            fragmentRef = new WeakReference<>(fragment);
            setTaskListener(new TaskListener<PayBean>() {
                @Override
                public void onSuccess(PayBean result) {
                    // Only a live activity and a "200" code lead to the payment screen; any other
                    // code is dropped without a message.
                    if (actRef.get() != null && "200".equals(result.getCode())) {
                        PayReq payReq = result.getMsg().convert();
                        Intent intent = new Intent(actRef.get(), WXPayEntryActivity.class);
                        Bundle bundle = new Bundle();
                        payReq.toBundle(bundle);
                        intent.putExtra(Intent.EXTRA_STREAM, bundle);
                        // A live fragment takes precedence, so its onActivityResult receives the
                        // REQUEST_WE_PAY result.
                        if (fragmentRef.get() != null) {
                            fragmentRef.get().startActivityForResult(intent, REQUEST_WE_PAY);
                        } else {
                            actRef.get().startActivityForResult(intent, REQUEST_WE_PAY);
                        }
                        // orderId is taken from the PayReq only after the screen has been started.
                        orderId = payReq.prepayId;
                    }
                }

                @Override
                public void onFailed(HttpConnectException exception) {

                }
            });
        }

        @Override
        protected PayBean doInBackground(String... params) {
            // Skips the network call when the activity is already gone.
            if (actRef.get() == null) {
                return null;
            }
            AiPayImpl service = new AiPayImpl();
            PayBean bean;
            try {
                // Parameter order is price, trade number, subject, body, as passed by pay.
                tradeNo = params[1];
                bean = service.createWxPayOrder(params[0], params[1], params[2], params[3]);
            } catch (Exception e) {
                // Any failure, including one from parsing, is sent out as an HttpConnectException
                // carrying the message, and the task returns null.
                publishProgress(new HttpConnectException(e.getMessage()));
                return null;
            }
            // The activity is checked again because it may have been collected while the request
            // ran.
            if (bean == null || actRef.get() == null) {
                return null;
            }
            return bean;
        }
    }
}
