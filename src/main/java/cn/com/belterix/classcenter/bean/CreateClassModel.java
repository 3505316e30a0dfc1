package cn.com.belterix.classcenter.bean;

import cn.com.belterix.clover.entity.MsgResult;

/**
 * Reply of "create class": the new class's id and its join code.
 */
public class CreateClassModel extends MsgResult {

    private String id;
    private String code;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
