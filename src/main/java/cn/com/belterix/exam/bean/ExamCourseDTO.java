package cn.com.belterix.exam.bean;

public class ExamCourseDTO {
}
