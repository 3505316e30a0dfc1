package cn.com.belterix.classcenter.bean;

import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.clover.entity.Result;

/**
 * Reply of a request to join a class: the class and school joined, whether the join is
 * approved already (or waits for the teacher), and the configs sent with it.
 */
public class JoinClassResult extends Result {

    private String classId;
    private String schoolId;
    private boolean approve;
    private Configs configs;

    public String getClassId() {
        return classId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public boolean isApprove() {
        return approve;
    }

    public Configs getConfigs() {
        return configs;
    }
}
