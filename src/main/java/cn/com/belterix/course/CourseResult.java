package cn.com.belterix.course;

public class CourseResult {
}
