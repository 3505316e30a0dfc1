/*
 * Serializable data holder for one course as listed and shown in the elective screens: identity,
 * teacher, classroom, credit, hours, enrolment counts, descriptive text and media links. It has no
 * logic. Each setter stores its argument as given with no checks, and each getter returns the
 * stored reference, so every holder of the same instance sees later changes. Counts and credits
 * are mostly kept as strings, so callers must parse them before doing arithmetic.
 */
package cn.com.belterix.courseelective.bean;

import java.io.Serializable;

public class CourseBean implements Serializable {

	private String courseId;
	private String courseName;
	private String teacherName;
	private String courseType;
	/**
	 * The three values line up with COURSE_PROPERTY_NORMAL, COURSE_PROPERTY_ODD and
	 * COURSE_PROPERTY_EVEN in CourseElectiveConstants; an int field reads 0, the normal case, when
	 * never set.
	 */
	private int courseProperty;//0：不需要 1：单招 2:双招
	/**
	 * Held as a string rather than an int, so any comparison with studentNum needs both parsed
	 * first; blank or non-numeric text is not guarded against here.
	 */
	private String personNum; //总人数
	private String url; //选课前跳转按钮URL
	private String typeName; //课程性质名称  所属课平台
	/**
	 * Plain int that reads 0 when unset; unlike ElectiveDynamicBean.status it is numeric, so the
	 * two cannot be compared or assigned directly.
	 */
	private int status;//课程状态
	private String courseClassroom;//教室
	private String academicCredit;//学分
	private String timeStep;//课程周期
	private String hoursNumber;//学时数
	private String studentNum;//选课人数
    private String courseIntroducation;
    private String coursePhotoUrl;
    private String teacherIntroducation;
    private String teacherPhotoUrl;
    private String courseRemark;
    private String evaluationStyle;
    /**
     * attachNum and switchNumber are ints and read 0 when never set, which cannot be told apart
     * from a real zero.
     */
    private int attachNum;
    /**
     * The same name also appears as a list-level field in CourseListResult; the two are separate
     * values and nothing here copies one into the other.
     */
    private int switchNumber;
    private String videoPath;
    private String courseTime;
	

    
    
    public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getCourseType() {
		return courseType;
	}
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
	public int getCourseProperty() {
		return courseProperty;
	}
	public void setCourseProperty(int courseProperty) {
		this.courseProperty = courseProperty;
	}
	public String getPersonNum() {
		return personNum;
	}
	public void setPersonNum(String personNum) {
		this.personNum = personNum;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getCourseClassroom() {
		return courseClassroom;
	}
	public void setCourseClassroom(String courseClassroom) {
		this.courseClassroom = courseClassroom;
	}
	public String getAcademicCredit() {
		return academicCredit;
	}
	public void setAcademicCredit(String academicCredit) {
		this.academicCredit = academicCredit;
	}
	public String getTimeStep() {
		return timeStep;
	}
	public void setTimeStep(String timeStep) {
		this.timeStep = timeStep;
	}
	public String getHoursNumber() {
		return hoursNumber;
	}
	public void setHoursNumber(String hoursNumber) {
		this.hoursNumber = hoursNumber;
	}
	public String getStudentNum() {
		return studentNum;
	}
	public void setStudentNum(String studentNum) {
		this.studentNum = studentNum;
	}
    public String getCourseIntroducation() {
        return courseIntroducation;
    }
    public void setCourseIntroducation(String courseIntroducation) {
        this.courseIntroducation = courseIntroducation;
    }
    public String getCoursePhotoUrl() {
        return coursePhotoUrl;
    }
    public void setCoursePhotoUrl(String coursePhotoUrl) {
        this.coursePhotoUrl = coursePhotoUrl;
    }
    public String getTeacherIntroducation() {
        return teacherIntroducation;
    }
    public void setTeacherIntroducation(String teacherIntroducation) {
        this.teacherIntroducation = teacherIntroducation;
    }
    public String getTeacherPhotoUrl() {
        return teacherPhotoUrl;
    }
    public void setTeacherPhotoUrl(String teacherPhotoUrl) {
        this.teacherPhotoUrl = teacherPhotoUrl;
    }
    public String getCourseRemark() {
        return courseRemark;
    }
    public void setCourseRemark(String courseRemark) {
        this.courseRemark = courseRemark;
    }
    public String getEvaluationStyle() {
        return evaluationStyle;
    }
    public void setEvaluationStyle(String evaluationStyle) {
        this.evaluationStyle = evaluationStyle;
    }
    public int getAttachNum() {
        return attachNum;
    }
    public void setAttachNum(int attachNum) {
        this.attachNum = attachNum;
    }
    public int getSwitchNumber() {
        return switchNumber;
    }
    public void setSwitchNumber(int switchNumber) {
        this.switchNumber = switchNumber;
    }
    public String getCourseTime() {
        return courseTime;
    }
    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }
    public String getVideoPath() {
        return videoPath;
    }
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
	
}
