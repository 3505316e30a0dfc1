package com.tencent.mm.opensdk.constants;

/**
 * Stand-in for the WeChat Open SDK's ConstantsAPI: the command type numbers of requests and
 * responses.
 */
public interface ConstantsAPI {

    int COMMAND_PAY_BY_WX = 5;
}
