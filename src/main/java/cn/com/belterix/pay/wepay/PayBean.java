package cn.com.belterix.pay.wepay;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * The server's answer to a WeChat Pay order: code "200" and, in msg, the prepay order the WeChat
 * client is asked to pay.
 */
public class PayBean {

    private String code;
    private String message;
    private Order msg;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Order getMsg() {
        return msg;
    }

    /** A prepay order as WeChat Pay's unified order answers it. */
    public static class Order {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        @SerializedName("package")
        private String packageValue;
        private String sign;

        /** The request the WeChat client pays. */
        public PayReq convert() {
            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.packageValue = packageValue;
            req.sign = sign;
            return req;
        }
    }
}
