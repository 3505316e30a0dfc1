/*
 * Holds one MiPush app id and key pair; PushConstants.getMiBean fills it and PushUtils.registPush
 * reads it.
 */
package cn.com.belterix.clover.pushnotification;

public class MipushBean {
    private String mi_app_id;
    private String mi_app_key;

    public String getMi_app_id() {
        return mi_app_id;
    }
    public void setMi_app_id(String mi_app_id) {
        this.mi_app_id = mi_app_id;
    }
    public String getMi_app_key() {
        return mi_app_key;
    }
    public void setMi_app_key(String mi_app_key) {
        this.mi_app_key = mi_app_key;
    }


}
