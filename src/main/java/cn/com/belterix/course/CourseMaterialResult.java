package cn.com.belterix.course;

import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the materials of a course, of the kind asked for: exams, micro lessons or
 * resources.
 */
public class CourseMaterialResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private List<ExamDTO> examList;
    private List<WeiKeDTO> microList;
    private List<CourseResourceDTO> resourceList;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<ExamDTO> getExamList() {
        return examList;
    }

    public List<WeiKeDTO> getMicroList() {
        return microList;
    }

    public List<CourseResourceDTO> getResourceList() {
        return resourceList;
    }
}
