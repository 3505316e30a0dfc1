/*
 * Response bean that adds a ClassApp payload to the fields inherited from MsgResult.
 */
package cn.com.belterix.appstore.bean;

import cn.com.belterix.clover.entity.MsgResult;

public class AppDetailsResult extends MsgResult {

    private ClassApp data;

    public ClassApp getData() {
        return data;
    }

    public void setData(ClassApp data) {
        this.data = data;
    }

}
