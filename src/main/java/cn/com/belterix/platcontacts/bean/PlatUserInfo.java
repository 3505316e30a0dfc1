package cn.com.belterix.platcontacts.bean;

import java.io.Serializable;

/**
 * The school of the user on the platform (district) side, which the platform contact chooser
 * starts from.
 */
public class PlatUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String schoolId;
    private String schoolName;

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
