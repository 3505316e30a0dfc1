package cn.com.belterix.courseelective.bean;

/**
 * Reply with the details of one elective course.
 */
public class CourseDetailResult extends BaseResult {

    private CourseBean data;

    public CourseBean getData() {
        return data;
    }
}
