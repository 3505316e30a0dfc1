package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the (older) WeChat SDK's WXWebpageObject: a web page link shared to WeChat.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String url) {
        webpageUrl = url;
    }

    @Override
    public int type() {
        return TYPE_URL;
    }
}
