package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat Open SDK's WXAPIFactory. The IWXAPI it makes stands for a phone without
 * WeChat: isWXAppInstalled() and sendReq() answer false (so a PayReq is never paid),
 * handleIntent() finds no WeChat answer in any Intent and passes nothing to the handler, and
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
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
