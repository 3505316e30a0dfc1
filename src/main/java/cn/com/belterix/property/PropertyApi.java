/*
 * Declares the asset lookup; its result is untyped and its failures surface as
 * HttpConnectException.
 */
package cn.com.belterix.property;

import cn.com.belterix.clover.album.HttpConnectException;

public interface PropertyApi {

    /**
     * 按流水号查询资产信息
     */
    public Object getPropertyInfo(String code, String page) throws HttpConnectException;
}
