package com.iflytek.eclass.utilities;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.mvc.EClassApplication;

/**
 * Network alerts shown to the user.
 */
public enum NetAlertEnum {

    /**
     * No network connection.
     */
    NO_NET(R.string.ex_network_not_connect);

    private final int messageRes;

    NetAlertEnum(int messageRes) {
        this.messageRes = messageRes;
    }

    public void showToast() {
        EClassApplication app = EClassApplication.getApplication();
        if (app != null)
            ToastUtil.showErrorToast(app, app.getString(messageRes));
    }
}
