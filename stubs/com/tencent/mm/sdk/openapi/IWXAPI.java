package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the (older) WeChat SDK's IWXAPI, used for sharing. WeChat is not installed here
 * (see WXAPIFactory): nothing can be sent to it.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
