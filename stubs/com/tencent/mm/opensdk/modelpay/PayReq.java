package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat Open SDK's PayReq: the fields of a WeChat Pay order (from the merchant
 * server's prepay answer) and the Bundle form it travels in. Sending it never pays: see IWXAPI.
 */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("_wxapi_payreq_appid", appId);
        bundle.putString("_wxapi_payreq_partnerid", partnerId);
        bundle.putString("_wxapi_payreq_prepayid", prepayId);
        bundle.putString("_wxapi_payreq_noncestr", nonceStr);
        bundle.putString("_wxapi_payreq_timestamp", timeStamp);
        bundle.putString("_wxapi_payreq_packagevalue", packageValue);
        bundle.putString("_wxapi_payreq_sign", sign);
        bundle.putString("_wxapi_payreq_extdata", extData);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        appId = bundle.getString("_wxapi_payreq_appid");
        partnerId = bundle.getString("_wxapi_payreq_partnerid");
        prepayId = bundle.getString("_wxapi_payreq_prepayid");
        nonceStr = bundle.getString("_wxapi_payreq_noncestr");
        timeStamp = bundle.getString("_wxapi_payreq_timestamp");
        packageValue = bundle.getString("_wxapi_payreq_packagevalue");
        sign = bundle.getString("_wxapi_payreq_sign");
        extData = bundle.getString("_wxapi_payreq_extdata");
    }
}
