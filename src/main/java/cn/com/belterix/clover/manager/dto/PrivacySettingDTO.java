/*
 * Holds a user's role and two privacy levels, and converts the levels between the server's
 * numbering and the app's native numbering. Both getters return native values, converted on each
 * read, while the fields keep the server values given to the setters.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.tweet.entity.PrivacySetting;

public class PrivacySettingDTO extends ServerResult{

    private String role;
     
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * 留言隐私
     */
    private int messagePrivacy;
    
    /**
     * 空间隐私
     */
    private int spacePrivacy;

    /**
     * The conversion depends on role, so role must be set before reading; with a null role the
     * parent case never applies.
     */
    public int getMessagePrivacy() {
        return privacyValueServer2Native(messagePrivacy,role);
    }

    public void setMessagePrivacy(int messagePrivacy) {
        this.messagePrivacy = messagePrivacy;
    }

    public int getSpacePrivacy() {
        return privacyValueServer2Native(spacePrivacy,role);
    }

    public void setSpacePrivacy(int spacePrivacy) {
        this.spacePrivacy = spacePrivacy;
    }
    
    /**
     * 隐私类型 native转换为 server
     * @param nativeValue
     * @return
     */
    public static int privacyValueNative2Server(int nativeValue,String role){
        // 家长: native 2 对应 server 0
        if("parent".equals(role) && 2 == nativeValue){
             return 0;
        }
        // Mirrors the scale: for example, native 1 gives 2, and for a non-parent native 2 gives 1.
        return 3 - nativeValue;
    }
    
    /**
     * 隐私类型 server转换为 native
     * @param serverValue
     * @param role
     * @return
     */
    public static int privacyValueServer2Native(int serverValue,String role){
        //Native隐私类型 server 
        //家长2    0
        if("parent".equals(role) && 0 == serverValue){
            return 2;
        }
        // Example: server 3 gives native 0, and server 0 gives 2 for a parent but 3 for anyone
        // else.
        return 3 - serverValue;
    }

    /**
     * 转换为本地 PrivacySetting
     * 
     * @return
     */
    public PrivacySetting toPrivacySetting(){
        // Copies the already converted native values, not the raw server fields.
        PrivacySetting setting = new PrivacySetting();
        setting.setMessagePrivacy(getMessagePrivacy());
        setting.setRole(getRole());
        setting.setSpacePrivacy(getSpacePrivacy());
        return setting;
    }
    
}
