package cn.com.belterix.pay.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.pay.wepay.PayBean;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay calls under services/lexin/learnbean/{uid}/... and services/lexin/wxpay/{uid}/...,
 * for the signed-in user.
 */
public class AiPayImpl implements AiPayApi {

    private HttpUtils httpUtils;
    private String baseUrl;
    private String uid;

    public AiPayImpl() {
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        baseUrl = httpUtils.getHost() + "services/lexin";
        uid = AppContext.getInstance().getHost().getId();
    }

    @Override
    public String learningBeanConfig() throws HttpException {
        String url = baseUrl + "/learnbean/" + uid + "/config";
        return httpUtils.httpGetForString(AppContext.getInstance(), url);
    }

    @Override
    public String loadTradeNo(String id, String payBy) throws HttpException {
        String url = baseUrl + "/learnbean/" + uid + "/order";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("payBy", payBy);
        params.put("device", "android");
        return httpUtils.httpPostForString(AppContext.getInstance(), url, params);
    }

    @Override
    public String recharge(String id) throws HttpException {
        String url = baseUrl + "/learnbean/" + uid + "/recharge/" + id;
        return httpUtils.httpPostForString(AppContext.getInstance(), url, new HashMap<String, Object>());
    }

    @Override
    public String loadBillRecord(Integer... params) throws HttpException {
        String url = baseUrl + "/learnbean/" + uid + "/bills";
        Map<String, Object> query = new HashMap<String, Object>();
        String[] names = {"latest", "year", "month", "page", "limit"};
        for (int i = 0; i < names.length && i < params.length; i++) {
            if (params[i] != null) {
                query.put(names[i], params[i]);
            }
        }
        url = HttpUtils.formatUrl(url, query);
        return httpUtils.httpGetForString(AppContext.getInstance(), url);
    }

    @Override
    public PayBean createWxPayOrder(String price, String tradeNo, String subject, String body)
            throws HttpException {
        String url = baseUrl + "/wxpay/" + uid + "/order";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("price", price);
        params.put("tradeNo", tradeNo);
        params.put("subject", subject);
        params.put("body", body);
        String json = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
        if (!StringUtils.isJson(json)) {
            return null;
        }
        return new Gson().fromJson(json, PayBean.class);
    }

    @Override
    public String wxNotify(String tradeNo, String body, String resultCode, String transactionId)
            throws HttpException {
        String url = baseUrl + "/wxpay/" + uid + "/notify";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tradeNo", tradeNo);
        if (body != null) {
            params.put("body", body);
        }
        params.put("resultCode", resultCode);
        if (transactionId != null) {
            params.put("transactionId", transactionId);
        }
        return httpUtils.httpPostForString(AppContext.getInstance(), url, params);
    }
}
