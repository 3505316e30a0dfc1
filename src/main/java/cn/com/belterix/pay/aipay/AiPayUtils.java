package cn.com.belterix.pay.aipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Description：支付宝支付工具类<br>
 * Builds the order info of a trade, runs it through Alipay's PayTask off the UI thread and hands
 * the outcome, read from the SDK's "resultStatus={..};memo={..};result={..}" string, back on the
 * main thread to the paying activity when it is a {@link Callback}. resultStatus "9000" is paid.
 */
public class AiPayUtils {

    /** 签约合作者身份ID, 签约卖家支付宝账号, 商户私钥: placeholders, the build carries no key. */
    public static final String PARTNER = "";
    public static final String SELLER = "";
    public static final String RSA_PRIVATE = "";

    /** Alipay's resultStatus of a paid trade. */
    public static final String STATUS_PAID = "9000";

    /** Told the outcome of a payment (paid or not) as the JSON of {@link #createResult}. */
    public interface Callback {
        void onPaySuccess(String result);
    }

    /**
     * Pays trade tradeNo of price (yuan) through Alipay on a background thread; the activity, when
     * it is a Callback and still alive, is then told the result on the main thread.
     */
    public static void pay(Activity act, String price, final String tradeNo, String subject, String body) {
        final WeakReference<Activity> actRef = new WeakReference<Activity>(act);
        final String payInfo = getPayInfo(price, tradeNo, subject, body);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Activity activity = actRef.get();
                if (activity == null) {
                    return;
                }
                String raw;
                try {
                    raw = new PayTask(activity).pay(payInfo);
                } catch (Exception e) {
                    raw = null;
                }
                final PayResult payResult = new PayResult(raw);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity target = actRef.get();
                        if (target instanceof Callback && !target.isFinishing()) {
                            ((Callback) target).onPaySuccess(createResult(tradeNo, payResult));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 用于返回: tradeNo 交易号, payState 是否已支付 (resultStatus 9000), resultStatus and memo as
     * Alipay answered them.
     */
    static String createResult(String tradeNo, PayResult payResult) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tradeNo", tradeNo);
            jsonObject.put("payState", TextUtils.equals(payResult.getResultStatus(), STATUS_PAID));
            jsonObject.put("resultStatus", payResult.getResultStatus());
            jsonObject.put("memo", payResult.getMemo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /** The order info with its sign (empty without a merchant key) and sign type. */
    private static String getPayInfo(String price, String tradeNo, String subject, String body) {
        String orderInfo = getOrderInfo(price, tradeNo, subject, body);
        String sign = SignUtils.sign(orderInfo, RSA_PRIVATE);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
    }

    /** create the order info. 创建订单信息 */
    private static String getOrderInfo(String price, String tradeNo, String subject, String body) {
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + tradeNo + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        // 未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }
}
