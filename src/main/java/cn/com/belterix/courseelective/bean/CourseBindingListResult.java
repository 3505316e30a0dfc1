package cn.com.belterix.courseelective.bean;

import java.util.List;

/**
 * Reply listing the courses bound to a course (taken together with it).
 */
public class CourseBindingListResult extends BaseResult {

    private List<CourseBean> data;

    public List<CourseBean> getData() {
        return data;
    }
}
