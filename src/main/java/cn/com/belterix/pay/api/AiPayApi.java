package cn.com.belterix.pay.api;

import cn.com.belterix.exception.HttpException;
import cn.com.belterix.pay.wepay.PayBean;

/**
 * 学豆：充值档位、订单、充值到账、账单，以及微信支付的下单与结果通知。
 * Each call answers the server's JSON as it came (the screens parse it), or throws HttpException
 * when the server cannot be reached.
 */
public interface AiPayApi {

    /**
     * 充值档位: {success, msg, list:[{id, amount, gift, price}]}
     */
    String learningBeanConfig() throws HttpException;

    /**
     * 下单: a new order for the recharge item id, paid by payBy ("alipay", "wepay") ->
     * {success, msg, id (the order), payId (the trade number the payment carries)}
     */
    String loadTradeNo(String id, String payBy) throws HttpException;

    /**
     * 充值到账: after the payment of order id, asks the server to credit the beans ->
     * {success, msg}; refused while the order is not paid.
     */
    String recharge(String id) throws HttpException;

    /**
     * 账单: params are latest (days back, 0 for none), year, month (-1 for none), page, limit ->
     * {success, msg, list:[{count, dateline (seconds), flag (0 bought, 1 spent), name, title}]}
     */
    String loadBillRecord(Integer... params) throws HttpException;

    /**
     * 微信支付下单: price, tradeNo, subject, body -> the prepay order, code "200" when made.
     */
    PayBean createWxPayOrder(String price, String tradeNo, String subject, String body) throws HttpException;

    /**
     * 微信支付结果通知: what the payment screen learnt of trade tradeNo.
     */
    String wxNotify(String tradeNo, String body, String resultCode, String transactionId) throws HttpException;
}
