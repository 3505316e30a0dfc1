package cn.com.belterix.contact.bean;

/**
 * Extras of a "new friend apply" system message: who asked.
 */
public class ApplyExtra {

    private String uid;
    private String uName;

    public String getUid() {
        return uid;
    }

    public String getuName() {
        return uName;
    }
}
