package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the (older) WeChat SDK's WXAPIFactory. The IWXAPI it makes stands for a phone
 * without WeChat: isWXAppInstalled() and sendReq() answer false (nothing is shared), and
 * registerApp() only remembers the app id.
 */
public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChatApi(appId);
    }

    private static class NoWeChatApi implements IWXAPI {

        private String mAppId;

        NoWeChatApi(String appId) {
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId != null) {
                mAppId = appId;
            }
            // There is no WeChat to register with.
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
